/*
 * Groups five page-section descriptors as inner classes of an otherwise empty holder: Collection,
 * MostViewed, Genres, LastChance and EditorChoice. Each keeps public fields with matching getters
 * and setters, so callers may read or write either way with the same effect. The inner classes are
 * not static, so each instance needs an enclosing Collections object, created as new
 * Collections().new Collection(...). No method here checks its input, so nulls, empty strings and
 * negative counts are stored as given.
 */
package com.ixrerel.blu.android.models;

import java.util.ArrayList;

public class Collections {
	
	/**
	 * Holds no state; an instance is needed only as the outer object for the inner classes.
	 */
	public Collections() {
	}

	public class Collection {
		public String mainPagePath;
		public String title;
		public int assetCount;
		public String orderBy;
		public String path;
		public ArrayList<String> typeList;

		/**
		 * The no-argument form leaves the strings and typeList null and assetCount 0 until they
		 * are set.
		 */
		public Collection() {

		}

		/**
		 * Assigns every argument directly; typeList keeps the caller's list object, so later
		 * additions by the caller show up here too.
		 */
		public Collection(String mainPagePath, String title, int assetCount,
				String orderBy, String path, ArrayList<String> typeList) {
			this.mainPagePath = mainPagePath;
			this.title = title;
			this.assetCount = assetCount;
			this.orderBy = orderBy;
			this.path = path;
			this.typeList = typeList;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public void setMainPagePath(String mainPagePath) {
			this.mainPagePath = mainPagePath;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getAssetCount() {
			return assetCount;
		}

		public void setAssetCount(int assetCount) {
			this.assetCount = assetCount;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Reads typeList despite the genre name; Collection has no genreList field of its own.
		 */
		public ArrayList<String> getGenreList() {
			return typeList;
		}

		/**
		 * Replaces typeList, the same field the constructor sets, with the given list reference.
		 */
		public void setGenreList(ArrayList<String> typeList) {
			this.typeList = typeList;
		}
	}

	public class MostViewed {
		public String mainPagePath;
		public String title;
		public int assetCount;
		public String id;
		public String gorunum;

		/**
		 * Leaves the strings null and assetCount 0 until they are set.
		 */
		public MostViewed() {

		}

		/**
		 * Copies the five arguments into the fields in order, with no checks.
		 */
		public MostViewed(String mainPagePath, String title, int assetCount,
				String id, String gorunum) {
			this.mainPagePath = mainPagePath;
			this.title = title;
			this.assetCount = assetCount;
			this.id = id;
			this.gorunum = gorunum;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public void setMainPagePath(String mainPagePath) {
			this.mainPagePath = mainPagePath;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getAssetCount() {
			return assetCount;
		}

		public void setAssetCount(int assetCount) {
			this.assetCount = assetCount;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getGorunum() {
			return gorunum;
		}

		public void setGorunum(String gorunum) {
			this.gorunum = gorunum;
		}

	}

	/**
	 * Unlike Collection, Genres has no title and stores its list in a field that is actually named
	 * genreList.
	 */
	public class Genres {
		public String mainPagePath;
		public ArrayList<String> genreList;
		public int assetCount;
		public String orderBy;

		public Genres() {

		}

		/**
		 * Stores genreList by reference, so the caller and this object share one list.
		 */
		public Genres(String mainPagePath, ArrayList<String> genreList,
				int assetCount, String orderBy) {
			this.mainPagePath = mainPagePath;
			this.genreList = genreList;
			this.assetCount = assetCount;
			this.orderBy = orderBy;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public void setMainPagePath(String mainPagePath) {
			this.mainPagePath = mainPagePath;
		}

		public ArrayList<String> getGenreList() {
			return genreList;
		}

		public void setGenreList(ArrayList<String> genreList) {
			this.genreList = genreList;
		}

		public int getAssetCount() {
			return assetCount;
		}

		public void setAssetCount(int assetCount) {
			this.assetCount = assetCount;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}
	}

	/**
	 * Carries only a path, a title and an int, with no assetCount or orderBy.
	 */
	public class LastChance {
		public String mainPagePath;
		public String title;
		public int lastWeek;

		public LastChance() {

		}

		/**
		 * lastWeek is kept as a plain int with no range check.
		 */
		public LastChance(String mainPagePath, String title, int lastWeek) {
			this.mainPagePath = mainPagePath;
			this.title = title;
			this.lastWeek = lastWeek;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public void setMainPagePath(String mainPagePath) {
			this.mainPagePath = mainPagePath;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getLastWeek() {
			return lastWeek;
		}

		public void setLastWeek(int lastWeek) {
			this.lastWeek = lastWeek;
		}

	}

	public class EditorChoice {
		public String mainPagePath;
		public String title;
		public int assetCount;
		public String orderBy;
		public String indexName;
		public String gorunum;
		public String sinif;

		/**
		 * Leaves all six strings null and assetCount 0 until they are set.
		 */
		public EditorChoice() {

		}

		/**
		 * The arguments map one to one, in order, onto the seven fields.
		 */
		public EditorChoice(String mainPagePath, String title, int assetCount,
				String orderBy, String indexName, String gorunum, String sinif) {
			this.mainPagePath = mainPagePath;
			this.title = title;
			this.assetCount = assetCount;
			this.orderBy = orderBy;
			this.indexName = indexName;
			this.gorunum = gorunum;
			this.sinif = sinif;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public void setMainPagePath(String mainPagePath) {
			this.mainPagePath = mainPagePath;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getAssetCount() {
			return assetCount;
		}

		public void setAssetCount(int assetCount) {
			this.assetCount = assetCount;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}

		public String getIndexName() {
			return indexName;
		}

		public void setIndexName(String indexName) {
			this.indexName = indexName;
		}

		public String getGorunum() {
			return gorunum;
		}

		public void setGorunum(String gorunum) {
			this.gorunum = gorunum;
		}

		public String getSinif() {
			return sinif;
		}

		public void setSinif(String sinif) {
			this.sinif = sinif;
		}
	}
}
