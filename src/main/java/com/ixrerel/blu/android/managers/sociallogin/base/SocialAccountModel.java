/*
 * An immutable value assembled through Builder and parcelled as five nullable strings.
 * writeToParcel and the Parcel constructor must keep the same field order. CREATOR is what Android
 * uses to rebuild the model from an Intent extra.
 */
package com.ixrerel.blu.android.managers.sociallogin.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;

/**
 * The account a social sign-in provider returned: the provider, the user's names and e-mail, and
 * the code or token the gateway verifies (AgwApi.socialLogin / socialMatch). Parcelable because
 * it is passed to SocialMatchActivity in an Intent.
 */
public class SocialAccountModel implements Parcelable {

    /**
     * Null when the Builder was given no provider; it is parcelled by enum name.
     */
    private final SocialProviderType platform;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String code;

    /**
     * Copies the builder's values, so later setter calls on the same Builder do not change a model
     * that is already built.
     */
    private SocialAccountModel(Builder builder) {
        platform = builder.platform;
        firstName = builder.firstName;
        lastName = builder.lastName;
        email = builder.email;
        code = builder.code;
    }

    public SocialProviderType getPlatform() {
        return platform;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }

    /**
     * Any value not set stays null.
     */
    public static class Builder {
        private SocialProviderType platform;
        private String firstName;
        private String lastName;
        private String email;
        private String code;

        public Builder setPlatform(SocialProviderType platform) {
            this.platform = platform;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        /**
         * Every call makes a new model, so one Builder can build several.
         */
        public SocialAccountModel build() {
            return new SocialAccountModel(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads the same fields in this order; the provider goes by its name.
        dest.writeString(platform != null ? platform.name() : null);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(code);
    }

    protected SocialAccountModel(Parcel in) {
        String platformName = in.readString();
        // A null name stays null; a name that is not a SocialProviderType constant makes valueOf
        // throw IllegalArgumentException.
        platform = platformName != null ? SocialProviderType.valueOf(platformName) : null;
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        code = in.readString();
    }

    /**
     * Parcelable needs this public static field named CREATOR to read the model back out of a
     * Parcel.
     */
    public static final Parcelable.Creator<SocialAccountModel> CREATOR = new Parcelable.Creator<SocialAccountModel>() {
        @Override
        public SocialAccountModel createFromParcel(Parcel source) {
            return new SocialAccountModel(source);
        }

        @Override
        public SocialAccountModel[] newArray(int size) {
            // Returns an array of nulls with the requested size.
            return new SocialAccountModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }
}
