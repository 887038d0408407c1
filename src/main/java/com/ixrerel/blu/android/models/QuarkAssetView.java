/*
 * Plain holder for one listed asset, with a getter and setter per field and no checks. Reference
 * fields start null and the numbers start at 0 until set. The comparators in the utils package
 * sort lists of these by title, rating or year.
 */
package com.ixrerel.blu.android.models;

/**
 * An asset as listed by the Quark content API: what a poster, a list row and the detail request need.
 */
public class QuarkAssetView {
	private String assetQuarkId;
	private String contentType;
	/**
	 * Sort key of AssetViewComparatorByName, where a null title sorts after every titled asset.
	 */
	private String title;
	private String originalName;
	private String indexName;
	private String path;
	private String posterUrl;
	/**
	 * Held as an opaque string and passed on without any parsing here.
	 */
	private String assetDetailQuery;
	/**
	 * Sort key of AssetViewComparatorByImdb; an unset rating stays 0.0 and so falls to the end of
	 * the highest-first order.
	 */
	private double imdbRate;
	/**
	 * Sort key of AssetViewComparatorByYear; an unset year stays 0 and so falls to the end of the
	 * newest-first order.
	 */
	private int madeYear;

	public String getAssetQuarkId() {
		return assetQuarkId;
	}

	public void setAssetQuarkId(String assetQuarkId) {
		this.assetQuarkId = assetQuarkId;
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

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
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

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public String getAssetDetailQuery() {
		return assetDetailQuery;
	}

	public void setAssetDetailQuery(String assetDetailQuery) {
		this.assetDetailQuery = assetDetailQuery;
	}

	public double getImdbRate() {
		return imdbRate;
	}

	public void setImdbRate(double imdbRate) {
		this.imdbRate = imdbRate;
	}

	public int getMadeYear() {
		return madeYear;
	}

	public void setMadeYear(int madeYear) {
		this.madeYear = madeYear;
	}
}
