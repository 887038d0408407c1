package com.ixrerel.blu.android.models;

/**
 * Plain mutable holder for one asset's fields. Setters store whatever they are given, with no
 * checks. There is no equals or hashCode, so two instances with the same assetId compare unequal
 * in sets and maps.
 */
public class AssetQuark {

	private int assetId;
	private String posterId;
	private String streamUrl;
	private String title;
	private String originalTitle;
	private String fullDescription;
	private String shortSynopsis;
	private int productionYear;
	private int duration;
	/**
	 * These three are single strings, not collections, and this class never splits them.
	 */
	private String genreList;
	private String directorList;
	private String castList;
	/**
	 * Both ratings default to 0.0, so an unset rating cannot be told apart from a real rating of
	 * zero.
	 */
	private double bluRating;
	private double imdbRating;
	private int parentalRatingCode;
	private String parentalRatingDesc;
	private String parentalRatingIcon;
	private int cmsId;
	private String refId;
	private String contentType;
	private String quarkAssetId;
	private String pathString;
	private String sporGenre;
	/**
	 * Season and episode start at -1 rather than Java's default of 0, so they read -1 until their
	 * setters run. Every other int field here, including assetId and cmsId, reads 0 when unset.
	 */
	private int seasonNumber = -1;
	private int episodeNumber = -1;
	private String turSubtitleId;
	private String secondSubtitleId;
	private String secondSubtitleLang;

	
	/**
	 * Leaves every String field null, so getters for fields that were never set return null.
	 */
	public AssetQuark() {
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the quarkAssetId
	 */
	public String getQuarkAssetId() {
		return quarkAssetId;
	}

	/**
	 * @param quarkAssetId
	 *            the quarkAssetId to set
	 */
	public void setQuarkAssetId(String quarkAssetId) {
		this.quarkAssetId = quarkAssetId;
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
	 * @return the originalTitle
	 */
	public String getOriginalTitle() {
		return originalTitle;
	}

	/**
	 * @param originalTitle
	 *            the originalTitle to set
	 */
	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}

	/**
	 * @return the fullDescription
	 */
	public String getFullDescription() {
		return fullDescription;
	}

	/**
	 * @param fullDescription
	 *            the fullDescription to set
	 */
	public void setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
	}

	/**
	 * @return the shortSynopsis
	 */
	public String getShortSynopsis() {
		return shortSynopsis;
	}

	/**
	 * @param shortSynopsis
	 *            the shortSynopsis to set
	 */
	public void setShortSynopsis(String shortSynopsis) {
		this.shortSynopsis = shortSynopsis;
	}

	/**
	 * @return the assetId
	 */
	public int getAssetId() {
		return assetId;
	}

	/**
	 * @param assetId
	 *            the assetId to set
	 */
	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	/**
	 * @return the posterId
	 */
	public String getPosterId() {
		return posterId;
	}

	/**
	 * @param posterId
	 *            the posterId to set
	 */
	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	/**
	 * @return the streamUrl
	 */
	public String getStreamUrl() {
		return streamUrl;
	}

	/**
	 * @param streamUrl
	 *            the streamUrl to set
	 */
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/**
	 * @return the productionYear
	 */
	public int getProductionYear() {
		return productionYear;
	}

	/**
	 * @param productionYear
	 *            the productionYear to set
	 */
	public void setProductionYear(int productionYear) {
		this.productionYear = productionYear;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the genreList
	 */
	public String getGenreList() {
		return genreList;
	}

	/**
	 * @param genreList
	 *            the genreList to set
	 */
	public void setGenreList(String genreList) {
		this.genreList = genreList;
	}

	/**
	 * @return the directorList
	 */
	public String getDirectorList() {
		return directorList;
	}

	/**
	 * @param directorList
	 *            the directorList to set
	 */
	public void setDirectorList(String directorList) {
		this.directorList = directorList;
	}

	/**
	 * @return the castList
	 */
	public String getCastList() {
		return castList;
	}

	/**
	 * @param castList
	 *            the castList to set
	 */
	public void setCastList(String castList) {
		this.castList = castList;
	}

	public double getBluRating() {
		return bluRating;
	}

	public void setBluRating(double bluRating) {
		this.bluRating = bluRating;
	}

	public double getImdbRating() {
		return imdbRating;
	}

	public void setImdbRating(double imdbRating) {
		this.imdbRating = imdbRating;
	}

	/**
	 * @return the parentalRatingCode
	 */
	public int getParentalRatingCode() {
		return parentalRatingCode;
	}

	/**
	 * @param parentalRatingCode
	 *            the parentalRatingCode to set
	 */
	public void setParentalRatingCode(int parentalRatingCode) {
		this.parentalRatingCode = parentalRatingCode;
	}

	/**
	 * @return the parentalRatingDesc
	 */
	public String getParentalRatingDesc() {
		return parentalRatingDesc;
	}

	/**
	 * @param parentalRatingDesc
	 *            the parentalRatingDesc to set
	 */
	public void setParentalRatingDesc(String parentalRatingDesc) {
		this.parentalRatingDesc = parentalRatingDesc;
	}

	/**
	 * @return the parentalRatingIcon
	 */
	public String getParentalRatingIcon() {
		return parentalRatingIcon;
	}

	/**
	 * @param parentalRatingIcon
	 *            the parentalRatingIcon to set
	 */
	public void setParentalRatingIcon(String parentalRatingIcon) {
		this.parentalRatingIcon = parentalRatingIcon;
	}

	/**
	 * @return the cmsId
	 */
	public int getCmsId() {
		return cmsId;
	}

	/**
	 * @param cmsId
	 *            the cmsId to set
	 */
	public void setCmsId(int cmsId) {
		this.cmsId = cmsId;
	}

	/**
	 * @return the refId
	 */
	public String getRefId() {
		return refId;
	}

	/**
	 * @param refId
	 *            the refId to set
	 */
	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * @return the pathString
	 */
	public String getPathString() {
		return pathString;
	}

	/**
	 * @param pathString
	 *            the pathString to set
	 */
	public void setPathString(String pathString) {
		this.pathString = pathString;
	}

	/**
	 * @return the sporGenre
	 */
	public String getSporGenre() {
		return sporGenre;
	}

	/**
	 * @param sporGenre
	 *            the sporGenre to set
	 */
	public void setSporGenre(String sporGenre) {
		this.sporGenre = sporGenre;
	}

	/**
	 * @return the seasonNumber
	 */
	public int getSeasonNumber() {
		return seasonNumber;
	}

	/**
	 * @param seasonNumber
	 *            the seasonNumber to set
	 */
	public void setSeasonNumber(int seasonNumber) {
		// Accepts any int; passing -1 makes the asset read as having no season again.
		this.seasonNumber = seasonNumber;
	}

	/**
	 * @return the episodeNumber
	 */
	public int getEpisodeNumber() {
		return episodeNumber;
	}

	/**
	 * @param episodeNumber
	 *            the episodeNumber to set
	 */
	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	/**
	 * @return the turSubtitleId
	 */
	public String getTurSubtitleId() {
		return turSubtitleId;
	}

	/**
	 * @param turSubtitleId
	 *            the turSubtitleId to set
	 */
	public void setTurSubtitleId(String turSubtitleId) {
		this.turSubtitleId = turSubtitleId;
	}

	/**
	 * @return the secondSubtitleId
	 */
	public String getSecondSubtitleId() {
		return secondSubtitleId;
	}

	/**
	 * @param orjSubtitleId
	 *            the secondSubtitleId to set
	 */
	public void setSecondSubtitleId(String orjSubtitleId) {
		// The value arrives as orjSubtitleId and is stored in secondSubtitleId.
		// setSecondSubtitleLang is a separate call, so the id and its language stay in step only
		// if the caller sets both.
		this.secondSubtitleId = orjSubtitleId;
	}

	/**
	 * @return the secondSubtitleLang
	 */
	public String getSecondSubtitleLang() {
		return secondSubtitleLang;
	}

	/**
	 * @param secondSubtitleLang
	 *            the secondSubtitleLang to set
	 */
	public void setSecondSubtitleLang(String secondSubtitleLang) {
		this.secondSubtitleLang = secondSubtitleLang;
	}

}
