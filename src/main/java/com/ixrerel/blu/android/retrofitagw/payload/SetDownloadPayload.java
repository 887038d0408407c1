/*
 * Request body carrying a content id, a device id and a state string, created only through the
 * nested Builder.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class SetDownloadPayload {
    private String id;
    private String deviceId;
    private String state;

    private SetDownloadPayload(Builder builder) {
        // The builder's contentId is stored in the field named id, so the payload exposes it as
        // id, not contentId.
        id = builder.contentId;
        deviceId = builder.deviceId;
        state = builder.state;
    }

    public static final class Builder {
        private String contentId;
        private String deviceId;
        private String state;

        public Builder() {
        }

        public Builder withContentId(String val) {
            contentId = val;
            return this;
        }

        public Builder withDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder withState(String val) {
            state = val;
            return this;
        }

        /**
         * No value is checked; any with method left uncalled leaves that field null.
         */
        public SetDownloadPayload build() {
            return new SetDownloadPayload(this);
        }
    }
}
