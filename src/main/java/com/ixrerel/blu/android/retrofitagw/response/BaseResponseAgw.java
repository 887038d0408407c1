/*
 * Carries a code and a message from a response and can be passed between Android components as a
 * Parcelable. The string constants are code values held as plain strings. Their prefixes and
 * casing differ ("errors.", "ERRORS.", "ERROR."), and each is kept exactly as written.
 */
package com.ixrerel.blu.android.retrofitagw.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponseAgw implements Parcelable {

    public static final String ERROR_INSTALLMENT_NOT_SUPPORTED = "errors.installmentNotSupported";
    public static final String ERROR_THERE_IS_NO_USABLE_CAMPAIGN = "ERRORS.THERE_IS_NO_USABLE_CAMPAIGN";
    public static final String ERROR_PROFILE_NOT_FOUND = "errors.profileNotFound";
    public static final String ERROR_MULTIPLE_PLAY_SESSION = "errors.multiplePlaySessionError";
    public static final String ERROR_SESSION_NOT_REGISTERED = "errors.sessionNotRegistered";
    public static final String ERROR_NO_ACTIVE_SUBSCRIPTION = "errors.thereIsNoActiveSubscription";
    public static final String ERROR_INVALID_PIN = "errors.invalidPinError";
    public static final String ERROR_CAPTCHA_NOT_VERIFIED = "errors.recaptchaNotVerified";
    public static final String ERROR_TOKEN_EXPIRED_ERROR = "errors.tokenExpiredError";
    public static final String ERROR_AUTH_HEADER_REQUIRED = "errors.authorizationHeaderIsRequired";
    public static final String ERROR_REDIS_CONNECTION = "errors.redisConnectionError";
    public static final String ERROR_INTERNAL_SERVER_ERROR = "errors.internalServerError";
    public static final String ERROR_PARENTAL_PERMISSION_REQUIRED = "errors.parentalPermissionsRequired";
    public static final String ERROR_PROVIDER_UNAVAILABLE = "errors.providerUnavailable";
    public static final String ERROR_DUPLICATE_EMAIL = "ERRORS.DUPLICATEEMAILERROR";
    public static final String ERROR_NO_TRANSACTION = "errors.thereIsNoTransaction";
    public static final String ERROR_UNEXPECTED = "ERROR.UNEXPECTED";
    public static final String ERROR_NO_CONNECTION = "ERROR.NO_CONNECTION";
    public static final String ERROR_DUPLICATE_PAYMENT_INFO = "ERRORS.DUPLICATE_PAYMENT_INFO";

    /**
     * Either field may be null, because Parcel.writeString and readString carry null through
     * unchanged.
     */
    private String code;
    private String message;

    public BaseResponseAgw(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which holds here since only two strings
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is code then message, and the Parcel constructor must read them in this
        // same order or the two values swap.
        dest.writeString(this.code);
        dest.writeString(this.message);
    }

    /**
     * Being protected lets a subclass's Parcel constructor read these two strings first and then
     * its own values, in the order they were written.
     */
    protected BaseResponseAgw(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     * newArray only allocates a typed array of nulls.
     */
    public static final Creator<BaseResponseAgw> CREATOR = new Creator<BaseResponseAgw>() {
        @Override
        public BaseResponseAgw createFromParcel(Parcel source) {
            return new BaseResponseAgw(source);
        }

        @Override
        public BaseResponseAgw[] newArray(int size) {
            return new BaseResponseAgw[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
