/*
 * Holds one account's data. Gson fills it from JSON through the field names and SerializedName
 * keys, and Android passes it between components as a Parcelable. The enum getters, along with
 * getParentalControl and getSocialProviders, return a default when the field is null. The *Is
 * helpers compare against those defaulted values, so a missing value behaves like the default. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Apart from
 * Gson and the Parcel constructor, only the two token setters change a User.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrerel.blu.android.enums.CancelledByType;
import com.ixrerel.blu.android.enums.MembershipType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.enums.SStatusType;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {
    /**
     * Gson reads either "accessToken" or "AccessToken" from JSON and writes "accessToken"; the
     * email and refresh token fields accept both capitalisations the same way.
     */
    @SerializedName(alternate = "AccessToken", value = "accessToken")
    private String accessToken;
    @SerializedName("adsVisible")
    private boolean adsVisible;
    @SerializedName("agreements")
    private ArrayList<Agreement> agreements;
    private boolean allowed;
    private CancelledByType cancelledBy;
    private CommunicationPermissions communicationPermissions;
    private boolean closedCard;
    @SerializedName(alternate = "Email", value = "email")
    private String email;
    private String id;
    private String ip;
    private boolean newRegister;
    /**
     * Zero here means "no id": getUserID turns 0 into an empty string.
     */
    private int userId;
    private String name;
    private ParentalControl parentalControl;
    private String paymentPrice;
    private PaymentType paymentType;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("profiles")
    private ArrayList<Profile> profiles;
    @SerializedName(alternate = "RefreshToken", value = "refreshToken")
    private String refreshToken;
    private String segment;
    private String segmentId;
    private SocialProviders socialProviders;
    private MembershipType membershipType;
    private SPeriodType subscriptionPeriod;
    private SStatusType subscriptionStatus;
    private String subscriptionEndDate;
    private String subscriptionExpireDate;
    private String subscriptionId;
    private String subscriptionInfoText;
    private String subscriptionSuspendDate;
    private String surname;
    private boolean waitingEmailApproval;
    private boolean waitingOrder;

    public User() {
    }

    /**
     * A missing value is reported as USER, so callers never see null from this getter.
     */
    public CancelledByType getCancelledBy() {
        if (cancelledBy == null)
            return CancelledByType.USER;

        return cancelledBy;
    }

    /**
     * Builds the name from the parts that are present, and trim drops the leading space when name
     * is null. For example, "Ana" with surname null gives "Ana", name null with surname "Lee"
     * gives " Lee" and then "Lee", and both null give "".
     */
    public String getFullName() {
        String fullName = "";

        if (name != null)
            fullName += name;

        if (surname != null)
            fullName += " " + surname;

        return fullName.trim();
    }

    public MembershipType getMembershipType() {
        if (membershipType == null)
            return MembershipType.LEAD;

        return membershipType;
    }

    public PaymentType getPaymentType() {
        if (paymentType == null)
            return PaymentType.NONE;

        return paymentType;
    }

    /**
     * A null period reads as MONTHLY, so subscriptionPeriodIs(MONTHLY) cannot tell an absent
     * period from an explicit monthly one.
     */
    public SPeriodType getSubscriptionPeriod() {
        if (subscriptionPeriod == null)
            return SPeriodType.MONTHLY;

        return subscriptionPeriod;
    }

    public SStatusType getSubscriptionStatus() {
        if (subscriptionStatus == null)
            return SStatusType.NONE;

        return subscriptionStatus;
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; moving one read without
     * moving the matching write shifts every later field. Enums travel as ordinals, so the
     * declaration order of each enum is part of this format.
     */
    protected User(Parcel in) {
        ip = in.readString();
        id = in.readString();
        userId = in.readInt();
        email = in.readString();
        name = in.readString();
        surname = in.readString();
        int tmpPaymentType = in.readInt();
        // -1 is the null sentinel written by writeToParcel. Any other value indexes values(), so 2
        // becomes the third PaymentType constant, and an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        paymentType = tmpPaymentType == -1 ? null : PaymentType.values()[tmpPaymentType];
        paymentPrice = in.readString();
        int tmpMembershipType = in.readInt();
        membershipType = tmpMembershipType == -1 ? null : MembershipType.values()[tmpMembershipType];
        int tmpCancelledByType = in.readInt();
        cancelledBy = tmpCancelledByType == -1 ? null : CancelledByType.values()[tmpCancelledByType];
        subscriptionId = in.readString();
        int tmpSubscriptionPeriod = in.readInt();
        subscriptionPeriod = tmpSubscriptionPeriod == -1 ? null : SPeriodType.values()[tmpSubscriptionPeriod];
        int tmpSubscriptionStatus = in.readInt();
        subscriptionStatus = tmpSubscriptionStatus == -1 ? null : SStatusType.values()[tmpSubscriptionStatus];
        subscriptionInfoText = in.readString();
        subscriptionEndDate = in.readString();
        subscriptionExpireDate = in.readString();
        subscriptionSuspendDate = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        allowed = in.readByte() != 0;
        waitingOrder = in.readByte() != 0;
        waitingEmailApproval = in.readByte() != 0;
        closedCard = in.readByte() != 0;
        segment = in.readString();
        segmentId = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        newRegister = in.readByte() != 0;
        // Each nested Parcelable is loaded with its own class loader; a null written by
        // writeParcelable comes back as null.
        communicationPermissions = in.readParcelable(CommunicationPermissions.class.getClassLoader());
        socialProviders = in.readParcelable(SocialProviders.class.getClassLoader());
        parentalControl = in.readParcelable(ParentalControl.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given null, so profiles and
        // agreements keep their null state across the round trip.
        profiles = in.createTypedArrayList(Profile.CREATOR);
        profile = in.readParcelable(Profile.class.getClassLoader());
        adsVisible = in.readByte() != 0;
        agreements = in.createTypedArrayList(Agreement.CREATOR);
    }

    /**
     * Compares against the defaulted value, so cancelledByIs(USER) is true when the field was
     * never set.
     */
    public boolean cancelledByIs(final CancelledByType cancelledByType) {
        return cancelledByType == getCancelledBy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ArrayList<Agreement> getAgreements() {
        return agreements;
    }

    public CommunicationPermissions getCommunicationPermissions() {
        return communicationPermissions;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    /**
     * On null this returns a new ParentalControl on every call without storing it, so changes made
     * to that object are not kept in this User.
     */
    public ParentalControl getParentalControl() {
        if (parentalControl == null)
            return new ParentalControl();

        return parentalControl;
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(id);
        dest.writeInt(userId);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(surname);
        // Null enums are written as -1 so the reader can restore null rather than a real constant.
        dest.writeInt(paymentType == null ? -1 : paymentType.ordinal());
        dest.writeString(paymentPrice);
        dest.writeInt(membershipType == null ? -1 : membershipType.ordinal());
        dest.writeInt(cancelledBy == null ? -1 : cancelledBy.ordinal());
        dest.writeString(subscriptionId);
        dest.writeInt(subscriptionPeriod == null ? -1 : subscriptionPeriod.ordinal());
        dest.writeInt(subscriptionStatus == null ? -1 : subscriptionStatus.ordinal());
        dest.writeString(subscriptionInfoText);
        dest.writeString(subscriptionEndDate);
        dest.writeString(subscriptionExpireDate);
        dest.writeString(subscriptionSuspendDate);
        dest.writeByte((byte) (allowed ? 1 : 0));
        dest.writeByte((byte) (waitingOrder ? 1 : 0));
        dest.writeByte((byte) (waitingEmailApproval ? 1 : 0));
        dest.writeByte((byte) (closedCard ? 1 : 0));
        dest.writeString(segment);
        dest.writeString(segmentId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeByte((byte) (newRegister ? 1 : 0));
        dest.writeParcelable(communicationPermissions, flags);
        dest.writeParcelable(socialProviders, flags);
        dest.writeParcelable(parentalControl, flags);
        // writeTypedList accepts null and marks it so that createTypedArrayList returns null on
        // the other side.
        dest.writeTypedList(profiles);
        dest.writeParcelable(profile, flags);
        dest.writeByte((byte) (adsVisible ? 1 : 0));
        dest.writeTypedList(agreements);
    }

    public String getPaymentPrice() {
        return paymentPrice;
    }

    public Profile getProfile() {
        return profile;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSegment() {
        return segment;
    }

    public String getSegmentId() {
        return segmentId;
    }

    /**
     * Like getParentalControl, this hands out a fresh unstored SocialProviders when the field is
     * null.
     */
    public SocialProviders getSocialProviders() {
        if (socialProviders == null)
            return new SocialProviders();

        return socialProviders;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public String getSubscriptionExpireDate() {
        return subscriptionExpireDate;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionInfoText() {
        return subscriptionInfoText;
    }

    public String getSubscriptionSuspendDate() {
        return subscriptionSuspendDate;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Returns the numeric id as text, or "" when it is 0. For example, 42 gives "42" and -5 gives
     * "-5".
     */
    public String getUserID() {
        String userID = "";

        if (userId != 0)
            userID += userId;

        return userID;
    }

    public boolean isAdsVisible() {
        return adsVisible;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isClosedCard() {
        return closedCard;
    }

    public boolean isNewRegister() {
        return newRegister;
    }

    /**
     * True only when email is non-null and non-empty; TextUtils.isEmpty checks length only, so an
     * email of just spaces still counts as present.
     */
    public boolean isOK() {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return true;
    }

    public boolean isWaitingEmailApproval() {
        return waitingEmailApproval;
    }

    public boolean isWaitingOrder() {
        return waitingOrder;
    }

    /**
     * Uses the defaulted getter, so paymentTypeIs(NONE) is true when the payment type is null.
     */
    public boolean paymentTypeIs(final PaymentType paymentType) {
        return paymentType == getPaymentType();
    }

    /**
     * Lets the caller store new tokens on this instance; nothing else in this class changes them
     * after Gson or the Parcel constructor sets them.
     */
    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean subscriptionPeriodIs(final SPeriodType subscriptionPeriod) {
        return subscriptionPeriod == getSubscriptionPeriod();
    }

    public boolean subscriptionStatusIs(final SStatusType subscriptionStatus) {
        return subscriptionStatus == getSubscriptionStatus();
    }

    /**
     * Android uses this CREATOR to rebuild User objects and arrays from a Parcel through the
     * protected constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
