/*
 * Adds error fields on top of the shared base and registers itself in LorraViaStats as the shared
 * error base, which error events such as ExoPlayerLog copy from. Its builder can also change the
 * item id and VOD type. It does this by rebuilding the shared Base rather than by storing those
 * values itself.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.utils.Required;

import com.google.gson.annotations.SerializedName;

public class ErrorBase extends Base {

    /**
     * An int, so an unset code serializes as 0 rather than being left out.
     */
    @SerializedName("eco")
    @Required
    private int errorCode;

    @SerializedName("em")
    @Required
    private String errorMessage;

    @SerializedName("ec")
    @Required
    private String errorCategory;

    @SerializedName("et")
    @Required
    private String errorType;

    @SerializedName("fr")
    @Required
    private String freeRam;

    public static class ErrorBaseBuilder {

        private int errorCode;
        private String errorMessage;
        private String errorCategory;
        private String errorType;
        private String freeRam;

        public ErrorBaseBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public ErrorBaseBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public ErrorBaseBuilder setErrorCategory(String errorCategory) {
            this.errorCategory = errorCategory;
            return this;
        }

        public ErrorBaseBuilder setErrorType(String errorType) {
            this.errorType = errorType;
            return this;
        }

        public ErrorBaseBuilder setFreeRam(String freeRam) {
            this.freeRam = freeRam;
            return this;
        }

        /**
         * The value is not kept in this builder. Instead a new Base with this item id is built and
         * becomes the shared base, which the ErrorBase constructor then copies. Call this before
         * build(), or the error keeps the old item id.
         */
        public ErrorBaseBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        /**
         * Works the same way as setItemId, but for the VOD type.
         */
        public ErrorBaseBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        public ErrorBase build() {
            return new ErrorBase(this);
        }
    }

    ErrorBase(ErrorBaseBuilder errorBaseBuilder) {
        // Base's constructor registers this object as the shared base before the error fields
        // below are assigned.
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (errorBaseBuilder != null) {
            this.errorCode = errorBaseBuilder.errorCode;
            this.errorMessage = errorBaseBuilder.errorMessage;
            this.errorCategory = errorBaseBuilder.errorCategory;
            this.errorType = errorBaseBuilder.errorType;
            this.freeRam = errorBaseBuilder.freeRam;
        }
        // Registered after the error fields are set, so uponErrorBase() on the shared error base
        // returns these values.
        LorraViaStats.getInstance().setErrorBase(this);
    }

    /**
     * Carries over only the five error fields. The base fields come from the shared base when the
     * next ErrorBase is built.
     */
    public ErrorBaseBuilder uponErrorBase() {
        return new ErrorBaseBuilder().setErrorCode(errorCode)
                .setErrorMessage(errorMessage)
                .setErrorCategory(errorCategory)
                .setErrorType(errorType)
                .setFreeRam(freeRam);
    }
}
