/*
 * Plain holder for one episode, with a getter and setter per field and no checks. Strings start
 * null and the two numbers start at 0.
 */
package com.ixrerel.blu.android.models;

/**
 * An episode of a series as listed by the Quark content API.
 */
public class QuarkEpisodeView {
	private String id;
	private String contentType;
	private String title;
	private String indexName;
	private String path;
	/**
	 * 0 when never set, so 0 cannot be told apart from a missing value.
	 */
	private int seasonNumber;
	/**
	 * Likewise 0 when never set; nothing here checks that it is positive or unique within the
	 * season.
	 */
	private int episodeNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public void setSeasonNumber(int seasonNumber) {
		this.seasonNumber = seasonNumber;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}
}
