/*
 * Holds the fields sent with every stats call, which Gson writes under short keys, and is the root
 * of the model hierarchy. Each constructor call, including those made by subclasses, stores the
 * new object in LorraViaStats as the shared Base. Other models copy that shared Base through
 * uponBase and a fresh build, so changing one field means building a new Base from the current
 * one.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.utils.Required;
import lorravia.stats.utils.Util;

import com.google.gson.annotations.SerializedName;

public class Base {


    /**
     * The SerializedName values are the JSON keys the server receives: renaming a Java field
     * changes nothing on the wire, but changing a key does.
     */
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

    @SerializedName("sr")
    @Required
    private String screenResolution;

    @SerializedName("pk")
    private String vodType;

    @SerializedName("ii")
    private String itemId;

    @SerializedName("tv")
    private String trackerVersion;

    /**
     * A null builder leaves every field null, yet still registers this object as the shared Base.
     */
    Base(BaseBuilder builder) {
        if (builder != null) {
            applicationId = builder.applicationId;
            applicationSessionId = builder.applicationSessionId;
            applicationVersion = builder.applicationVersion;
            deviceId = builder.deviceId;
            userId = builder.userId;
            universalUniqueId = builder.universalUniqueId;
            screenName = builder.screenName;
            // Screen resolution and tracker version are never taken from the builder; they are set
            // again on each construction, which is why uponBase does not copy them.
            screenResolution = Util.getScreenResolution();
            vodType = builder.vodType;
            itemId = builder.itemId;
            trackerVersion = "1.0.2";
        }

        // This also runs for subclasses, so building an Event, PageView or ErrorBase makes that
        // object the shared Base, and its Base fields are what later models copy.
        LorraViaStats.getInstance().setBase(this);

    }

    /**
     * Copies every builder-settable field, so uponBase().build() registers a Base with the same
     * values; chaining one setter first, e.g. setScreenName("Home"), changes only that field.
     */
    public BaseBuilder uponBase() {
        return new BaseBuilder().
                setApplicationId(applicationId).
                setApplicationSessionId(applicationSessionId).
                setApplicationVersion(applicationVersion).
                setDeviceId(deviceId).
                setUserId(userId).
                setUniversalUniqueId(universalUniqueId).
                setScreenName(screenName).
                setItemId(itemId).
                setVodType(vodType);
    }

    public static class BaseBuilder {

        private String applicationId;
        private String applicationSessionId;
        private String applicationVersion;
        private String deviceId;
        private String userId;
        private String universalUniqueId;
        private String screenName;
        private String vodType;
        private String itemId;

        public Base build() {
            return new Base(this);
        }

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

        public BaseBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public BaseBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public BaseBuilder setUniversalUniqueId(String universalUniqueId) {
            this.universalUniqueId = universalUniqueId;
            return this;
        }

        public BaseBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public BaseBuilder setVodType(String vodType) {
            this.vodType = vodType;
            return this;
        }
    }
}
