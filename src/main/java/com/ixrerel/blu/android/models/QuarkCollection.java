package com.ixrerel.blu.android.models;

import java.util.ArrayList;

/**
 * Mutable holder whose fields cover those of every nested type in Collections, plus quarkType and
 * the query fields. All fields are public, so the accessors are optional routes to the same state.
 */
public class QuarkCollection {
	public String mainPagePath;
	public String quarkType;
	public String title;
	public int assetCount;
	public String orderBy;
	public String indexName;
	public String gorunum;
	public String sinif;
	public String path;
	public ArrayList<String> typeList;
	public String id;
	/**
	 * lastWeek and assetCount read 0 until set.
	 */
	public int lastWeek;
	public String collectionQuery;
	/**
	 * Elements are untyped Objects, so readers must cast to whatever type the writer stored.
	 */
	public ArrayList<Object> queryHashMapResultList;
	public String episodeDetailQuery;

	/**
	 * @return the mainPagePath
	 */
	public String getMainPagePath() {
		return mainPagePath;
	}

	/**
	 * @param mainPagePath
	 *            the mainPagePath to set
	 */
	public void setMainPagePath(String mainPagePath) {
		this.mainPagePath = mainPagePath;
	}

	/**
	 * @return the quarkType
	 */
	public String getQuarkType() {
		return quarkType;
	}

	/**
	 * @param quarkType
	 *            the quarkType to set
	 */
	public void setQuarkType(String quarkType) {
		this.quarkType = quarkType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the assetCount
	 */
	public int getAssetCount() {
		return assetCount;
	}

	/**
	 * @param assetCount
	 *            the assetCount to set
	 */
	public void setAssetCount(int assetCount) {
		this.assetCount = assetCount;
	}

	/**
	 * @return the orderBy
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * @param orderBy
	 *            the orderBy to set
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * @return the indexName
	 */
	public String getIndexName() {
		return indexName;
	}

	/**
	 * @param indexName
	 *            the indexName to set
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * @return the gorunum
	 */
	public String getGorunum() {
		return gorunum;
	}

	/**
	 * @param gorunum
	 *            the gorunum to set
	 */
	public void setGorunum(String gorunum) {
		this.gorunum = gorunum;
	}

	/**
	 * @return the sinif
	 */
	public String getSinif() {
		return sinif;
	}

	/**
	 * @param sinif
	 *            the sinif to set
	 */
	public void setSinif(String sinif) {
		this.sinif = sinif;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the typeList
	 */
	public ArrayList<String> getTypeList() {
		return typeList;
	}

	/**
	 * @return the typeList as a comma-separated list of quoted values
	 */
	public String getTypeListString() {
		// Builds a quoted, comma-joined list, e.g. [A, B] gives 'A','B' and [A] gives 'A'. An
		// empty list gives an empty string, and a null typeList throws NullPointerException.
		String result = "";
		for (int i = 0; i < typeList.size(); i++) {
			if (i == 0)
				result = "'" + typeList.get(i) + "'";
			if (i > 0 && i < typeList.size())
				result = result + ",'" + typeList.get(i) + "'";
		}
		return result;

	}

	/**
	 * @param typeList
	 *            the typeList to set
	 */
	public void setTypeList(ArrayList<String> typeList) {
		// Stores the reference, so later edits to the list change what getTypeListString returns.
		this.typeList = typeList;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the lastWeek
	 */
	public int getLastWeek() {
		return lastWeek;
	}

	/**
	 * @param lastWeek
	 *            the lastWeek to set
	 */
	public void setLastWeek(int lastWeek) {
		this.lastWeek = lastWeek;
	}

	/**
	 * @return the collectionQuery
	 */
	public String getCollectionQuery() {
		return collectionQuery;
	}

	/**
	 * @param query
	 *            the collectionQuery to set
	 */
	public void setCollectionQuery(String query) {
		collectionQuery = query;
	}

	/**
	 * @return the queryHashMapResultList
	 */
	public ArrayList<Object> getQueryHashMapResultList() {
		return queryHashMapResultList;
	}

	/**
	 * @param queryHashMapResultList
	 *            the queryHashMapResultList to set
	 */
	public void setQueryHashMapResultList(
			ArrayList<Object> queryHashMapResultList) {
		this.queryHashMapResultList = queryHashMapResultList;
	}

	public String getEpisodeDetailQuery() {
		return episodeDetailQuery;
	}

	public void setEpisodeDetailQuery(String episodeDetailQuery) {
		this.episodeDetailQuery = episodeDetailQuery;
	}

}
