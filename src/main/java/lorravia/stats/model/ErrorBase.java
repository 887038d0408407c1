/*
 * Adds an error code and message to the Base fields and, on every construction, becomes the shared
 * ErrorBase that Error copies from. It first copies the shared Base, so a Base must exist in
 * LorraViaStats before build.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.utils.Required;

import com.google.gson.annotations.SerializedName;

public class ErrorBase extends Base {

    @SerializedName("ec")
    @Required
    private String errorCode;

    @SerializedName("em")
    @Required
    private String errorMessage;

    ErrorBase(ErrorBaseBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            errorCode = builder.errorCode;
            errorMessage = builder.errorMessage;
        }

        // This runs after the superclass constructor has already made this object the shared Base
        // as well.
        LorraViaStats.getInstance().setErrorBase(this);

    }

    public ErrorBaseBuilder uponErrorBase() {
        return new ErrorBaseBuilder().
                setErrorCode(errorCode).
                setErrorMessage(errorMessage);
    }

    public static class ErrorBaseBuilder {

        private String errorCode;
        private String errorMessage;

        public ErrorBase build() {
            return new ErrorBase(this);
        }

        public ErrorBaseBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public ErrorBaseBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * The id is not kept in this builder. Instead the shared Base is rebuilt with the new item
         * id, and an ErrorBase built afterwards picks it up through its superclass call;
         * setVodType below works the same way.
         */
        public ErrorBaseBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public ErrorBaseBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }
    }
}
