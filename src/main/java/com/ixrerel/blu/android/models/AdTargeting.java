/*
 * Holds ad targeting values for one piece of content, built through a nested chaining builder and
 * exposed read-only through getters. The builder turns null channel and genre values into empty
 * strings. It picks the content id from an episode id or a movie id by the episode flag set at
 * that moment, so setIsEpisode must come before setContentId.
 */
package com.ixrerel.blu.android.models;

public class AdTargeting {

    /**
     * Each setter returns the builder for chaining; build copies the current values into a new
     * AdTargeting.
     */
    public static class AdTargetingBuilder {
        private String contentChannel;
        private String contentId;
        private String contentLocalType;
        /**
         * The Integer fields may stay null when their setters are never called.
         */
        private Integer contentYear;
        private Integer episodeNumber;
        private String genreString;
        /**
         * Defaults to false, so setContentId takes the movie id unless setIsEpisode(true) was
         * called first.
         */
        private boolean isEpisode;
        private String liveChannel;
        private Integer seasonNumber;

        public AdTargeting build() {
            return new AdTargeting(this);
        }

        public AdTargetingBuilder setContentChannel(String contentChannel) {
            // Null becomes "", but if this setter is never called the channel stays null.
            this.contentChannel = contentChannel != null ? contentChannel : "";
            return this;
        }

        public AdTargetingBuilder setContentId(String episodeId, String movieId) {
            // Decided once, when this is called: setIsEpisode(true).setContentId("e1", "m1")
            // stores "e1". Calling setContentId first stores "m1", and a later setIsEpisode(true)
            // does not change it.
            this.contentId = isEpisode ? episodeId : movieId;
            return this;
        }

        public AdTargetingBuilder setContentLocalType(String contentLocalType) {
            this.contentLocalType = contentLocalType;
            return this;
        }

        public AdTargetingBuilder setContentYear(Integer contentYear) {
            this.contentYear = contentYear;
            return this;
        }

        public AdTargetingBuilder setEpisodeNumber(Integer episodeNumber) {
            this.episodeNumber = episodeNumber;
            return this;
        }

        public AdTargetingBuilder setGenreString(String genreString) {
            // Null becomes ""; an unset genre stays null.
            this.genreString = genreString != null ? genreString : "";
            return this;
        }

        public AdTargetingBuilder setIsEpisode(boolean isEpisode) {
            this.isEpisode = isEpisode;
            return this;
        }

        public AdTargetingBuilder setLiveChannel(String liveChannel) {
            this.liveChannel = liveChannel;
            return this;
        }

        public AdTargetingBuilder setSeasonNumber(Integer seasonNumber) {
            this.seasonNumber = seasonNumber;
            return this;
        }
    }

    private String contentChannel;
    private String contentId;
    private String contentLocalType;
    private Integer contentYear;
    private Integer episodeNumber;
    private String genreString;
    private boolean isEpisode;
    private String liveChannel;
    private Integer seasonNumber;

    /**
     * Copies every builder field once; later builder changes do not reach this object.
     */
    public AdTargeting(AdTargetingBuilder builder) {
        isEpisode = builder.isEpisode;
        contentId = builder.contentId;
        contentLocalType = builder.contentLocalType;
        genreString = builder.genreString;
        seasonNumber = builder.seasonNumber;
        episodeNumber = builder.episodeNumber;
        contentChannel = builder.contentChannel;
        contentYear = builder.contentYear;
        liveChannel = builder.liveChannel;
    }

    public String getContentChannel() {
        return contentChannel;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentLocalType() {
        return contentLocalType;
    }

    public Integer getContentYear() {
        return contentYear;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public String getGenreString() {
        return genreString;
    }

    public String getLiveChannel() {
        return liveChannel;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public boolean isEpisode() {
        return isEpisode;
    }
}
