/*
 * Holds the fields every event carries and the mechanism that passes them from one event to the
 * next. Each Base constructor, including the ones run for subclasses, stores the new object in
 * LorraViaStats as the shared base. Subclasses then start from getBase().uponBase(), a builder
 * prefilled with the previous values. Changing one field therefore means rebuilding the base, and
 * the order in which events are built decides which values they carry.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.utils.Required;
import lorravia.statsv3.utils.Util;

import com.google.gson.annotations.SerializedName;

public class Base {

    @SerializedName("ai")
    @Required
    private String applicationId;

    @SerializedName("asi")
    @Required
    private String applicationSessionId;

    @SerializedName("av")
    @Required
    private String applicationVersion;

    @SerializedName("di")
    @Required
    private String deviceId;

    @SerializedName("ui")
    @Required
    private String userId;

    @SerializedName("uui")
    @Required
    private String universalUniqueId;

    @SerializedName("sn")
    @Required
    private String screenName;

    /**
     * Required, yet no builder sets it. The constructor fills it from Util.getScreenResolution()
     * every time an object is built.
     */
    @SerializedName("sr")
    @Required
    private String screenResolution;

    @SerializedName("ii")
    private String itemId;

    /**
     * Serialized as "pk"; some events remove this key from their JSON before sending.
     */
    @SerializedName("pk")
    private String vodType;

    /**
     * Gson writes the enum constant by its SerializedName, so DEFAULT goes out as "user".
     */
    @SerializedName("trig")
    private BaseBuilder.Trigger trigger;

    /**
     * Fixed by the constructor, not taken from the builder.
     */
    @SerializedName("tv")
    private String trackerVersion;

    @SerializedName("pi")
    private String profileId;


    public static class BaseBuilder {


        public enum Trigger {
            @SerializedName("user") DEFAULT,
            @SerializedName("push") PUSH,
            @SerializedName("link") LINK
        }


        private String applicationId;
        private String applicationSessionId;
        private String applicationVersion;
        private String deviceId;
        private String userId;
        private String universalUniqueId;
        private String screenName;
        private String itemId;
        private String vodType;
        /**
         * Starts at DEFAULT, so a builder that never calls setTrigger reports "user".
         */
        private Trigger trigger = Trigger.DEFAULT;
        private String profileId;

        public BaseBuilder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public BaseBuilder setApplicationSessionId(String applicationSessionId) {
            this.applicationSessionId = applicationSessionId;
            return this;
        }

        public BaseBuilder setApplicationVersion(String applicationVersion) {
            this.applicationVersion = applicationVersion;
            return this;
        }

        public BaseBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public BaseBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public BaseBuilder setUniversalUniqueId(String universalUniqueId) {
            this.universalUniqueId = universalUniqueId;
            return this;
        }

        public BaseBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public String getScreenName() {
            return screenName;
        }

        public BaseBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public BaseBuilder setProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public BaseBuilder setVodType(String vodType) {
            this.vodType = vodType;
            return this;
        }

        public Trigger getTrigger() {
            return trigger;
        }


        public BaseBuilder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }


        public Base build() {
            return new Base(this);
        }
    }


    Base(BaseBuilder builder) {
        // With a null builder every field stays null, but the object is still registered as the
        // shared base below.
        if (builder != null) {
            this.applicationId = builder.applicationId;
            this.applicationSessionId = builder.applicationSessionId;
            this.applicationVersion = builder.applicationVersion;
            this.deviceId = builder.deviceId;
            this.userId = builder.userId;
            this.universalUniqueId = builder.universalUniqueId;
            this.screenName = builder.screenName;
            this.screenResolution = Util.getScreenResolution();
            this.itemId = builder.itemId;
            this.vodType = builder.vodType;
            this.trigger = builder.trigger;
            this.trackerVersion = "1.0.5";
            this.profileId = builder.profileId;
        }

        // every new base becomes the shared one used by later events
        LorraViaStats.getInstance().setBase(this);
    }

    /**
     * Copies every field the builder can set, including trigger, so a PUSH or LINK trigger carries
     * into later events until a builder changes it. screenResolution and trackerVersion are not
     * copied because the constructor sets them again. Example:
     * getBase().uponBase().setScreenName("Home").build() yields a base equal to the old one except
     * for screenName, and that object becomes the shared base.
     */
    public BaseBuilder uponBase() {
        return new BaseBuilder().setApplicationId(applicationId)
                .setApplicationSessionId(applicationSessionId)
                .setApplicationVersion(applicationVersion)
                .setDeviceId(deviceId)
                .setUserId(userId)
                .setUniversalUniqueId(universalUniqueId)
                .setScreenName(screenName)
                .setItemId(itemId)
                .setVodType(vodType)
                .setTrigger(trigger)
                .setProfileId(profileId);
    }

    public String getScreenName() {
        return screenName;
    }

}
