/*
 * Plain holder for one season, with a getter and setter per field and no checks. Every field
 * starts null until set.
 */
package com.ixrerel.blu.android.models;

/**
 * A season of a series as listed by the Quark content API, with the query for its episodes.
 */
public class QuarkSeasonView {
	private String id;
	private String contentType;
	private String title;
	private String indexName;
	private String path;
	/**
	 * Kept as an opaque string for a later request for this season's episodes; nothing here builds
	 * or parses it.
	 */
	private String episodeQuery;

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

	public String getEpisodeQuery() {
		return episodeQuery;
	}

	public void setEpisodeQuery(String episodeQuery) {
		this.episodeQuery = episodeQuery;
	}
}
