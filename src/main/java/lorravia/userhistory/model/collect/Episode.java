/*
 * Describes one watched episode, with user, container, item, season and episode numbers, timing,
 * package, genres, channel and profile, and sends it to the collect endpoint. A caller fills an
 * Episode.Builder. Its build method runs ModelValidator over the builder and either throws or
 * copies every value into a new Episode. collectEpisode then serializes the instance with Gson,
 * whose keys come from the SerializedName annotations, and hands the JSON to CollectApi with the
 * relative path and the simple class name. EpisodeBulkEntity also wraps instances as payloads for
 * bulk upload.
 */
package lorravia.userhistory.model.collect;

import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.Gson;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Episode {

    /**
     * Relative path handed to CollectApi; being static, it is left out of the JSON body by Gson.
     */
    private static final String URL_EPISODE = "episode";

    @SerializedName("UserId")
    @Required
    private String userId;
    @SerializedName("ContainerId")
    @Required
    private String containerId;
    @SerializedName("Duration")
    @Required
    private int duration;
    @SerializedName("CurrentTime")
    @Required
    private int currentTime;
    @SerializedName("EndTime")
    @Required
    private int endTime;
    @SerializedName("ItemId")
    @Required
    private String itemId;
    @SerializedName("Season")
    @Required
    private int seasonNumber;
    @SerializedName("Episode")
    @Required
    private int episodeNumber;
    @SerializedName("Package")
    @Required
    private String vodType;
    /**
     * Stored by reference from the builder, so changes the caller makes to the list before
     * collectEpisode runs appear in the JSON.
     */
    @SerializedName("Genres")
    @Required
    private List<String> genres;
    @SerializedName("Channel")
    @Required
    private String channel;
    @SerializedName("ProfileId")
    @Required
    private String profileId;

    /**
     * Serializes this object on each call, so the JSON reflects the current field values. Ints
     * that were never set go out as 0, and under Gson's default settings null strings and lists
     * are dropped from the body. The simple class name, here "Episode", is passed as the third
     * argument.
     */
    public void collectEpisode() {
        new UserHistoryConnection.CollectApi().execute(URL_EPISODE, new Gson().toJson(this), getClass().getSimpleName());
    }

    /**
     * Private so that instances come only from Builder.build, after validation.
     */
    private Episode(Builder builder) {
        this.userId = builder.userId;
        this.containerId = builder.containerId;
        this.duration = builder.duration;
        this.currentTime = builder.currentTime;
        this.endTime = builder.endTime;
        this.itemId = builder.itemId;
        this.seasonNumber = builder.seasonNumber;
        this.episodeNumber = builder.episodeNumber;
        this.vodType = builder.vodType;
        this.genres = builder.genres;
        this.channel = builder.channel;
        this.profileId = builder.profileId;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public String getItemId() {
        return itemId;
    }

    public static class Builder {
        private String userId;
        private String containerId;
        private int duration;
        private int currentTime;
        private int endTime;
        private String itemId;
        private int seasonNumber;
        private int episodeNumber;
        private String vodType;
        private List<String> genres;
        private String channel;
        private String profileId;

        /**
         * Hands the builder itself, not the finished Episode, to ModelValidator. A false result
         * throws an IllegalArgumentException with no message, and no Episode is created.
         */
        public Episode build() {

            ModelValidator validator = new ModelValidator(this);
            if (!validator.validate()) {
                throw new IllegalArgumentException();
            }

            return new Episode(this);
        }

        public Builder setEndTime(int endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public Builder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setSeasonNumber(int seasonNumber) {
            this.seasonNumber = seasonNumber;
            return this;
        }

        public Builder setEpisodeNumber(int episodeNumber) {
            this.episodeNumber = episodeNumber;
            return this;
        }

        public Builder setVodType(String vodType) {
            this.vodType = vodType;
            return this;
        }

        public Builder setGenres(List<String> genres) {
            this.genres = genres;
            return this;
        }
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }
    }
}
