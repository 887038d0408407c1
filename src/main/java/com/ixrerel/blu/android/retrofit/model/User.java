/*
 * Holds a signed-in account as read from its capitalized fields: identity, session, subscription
 * state, profile names and tokens. Most getters return their field unchanged, but a few normalize
 * the value, such as lowercasing the product code, and isUserRightsExpired compares the end date
 * with the current time. Only the two tokens can be replaced after creation. The whole object
 * moves through an Android Parcel, with writeToParcel and the private constructor walking every
 * field in one fixed order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class User implements Parcelable {

    /**
     * These codes are lowercase so they line up with getProductCode, which lowercases the stored
     * value before returning it.
     */
    public static final String PRODUCT_CODE_OTT = "ott";
    public static final String PRODUCT_CODE_OTT1Y = "ott_1y";

    public static final String ACCOUNT_STATE_ACTIVE = "active";
    public static final String ACCOUNT_STATE_CONTACT = "contact";
    public static final String ACCOUNT_STATE_EXPIRE = "expire";
    public static final String ACCOUNT_STATE_CANCELED = "canceled";
    public static final String ACCOUNT_STATE_SUSPEND = "suspend";
    public static final String ACCOUNT_STATE_NONE = "none";

    /**
     * Values expected in CancelledBy, to be compared with getCancelledBy, which never returns
     * null.
     */
    public static final String ACCOUNT_CANCELLED_BYUSER = "user";
    public static final String ACCOUNT_CANCELLED_BYSYSTEM = "system";


    private boolean OK;
    private String UserID;
    private String SessionID;
    private String ContactID;
    private String Segment;
    private String AccountState;
    private String PaymentType;
    private String ProductCode;
    private String EndDate;
    private String ExpireDate;
    private boolean IsVIP;
    private boolean IsNew;
    private String Email;
    private String FirstName;
    private String LastName;
    private String PreOrder;

    private String CancelledBy;
    private boolean CardStatus;
    private boolean IsAllowed;
    private boolean VerifyEmail;

    private String AccessToken;
    private String RefreshToken;

    public String getAccessToken() {
        return AccessToken;
    }

    public String getAccountState() {
        return AccountState;
    }

    public String getCancelledBy() {
        // Null and empty both come back as an empty string, so callers can call equals on the
        // result without a null check.
        return TextUtils.isEmpty(CancelledBy) ? "" : CancelledBy;
    }

    public String getContactID() {
        return ContactID;
    }

    public String getEmail() {
        return Email;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getFullName() {
        // Missing parts are skipped, and trim removes the leading space left when only LastName is
        // set: first A and last B give "A B", first null and last B give " B", trimmed to "B", and
        // both null give an empty string.
        String fullname = "";
        if (FirstName != null)
            fullname += FirstName;

        if (LastName != null)
            fullname += " " + LastName;

        return fullname.trim();
    }

    public String getLastName() {
        return LastName;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public String getPreOrder() {
        return PreOrder;
    }

    public String getProductCode() {
        // Lowercasing uses the device's default locale, so a stored "OTT" matches
        // PRODUCT_CODE_OTT.
        return TextUtils.isEmpty(ProductCode) ? "" : ProductCode.toLowerCase();
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public String getSegment() {
        return Segment;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getUserID() {
        return UserID;
    }

    public boolean isAllowed() {
        return IsAllowed;
    }

    public boolean isCardStatus() {
        return CardStatus;
    }

    public boolean isNew() {
        return IsNew;
    }

    public boolean isOK() {
        return OK;
    }

    public boolean isUserRightsExpired() {
        try {
            // The pattern has no zone, so the end date is read in the device's default time zone,
            // and DateFormat.parse stops after the seconds, ignoring any trailing fraction or
            // offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = null;
            if (getEndDate() != null)
                date = format.parse(getEndDate());

            // The rights count as expired only when the end date parsed and now is strictly after
            // it; a null end date, or a current time equal to the end date, gives false.
            if (date != null && new Date().after(date))
                return true;
            else
                return false;
        } catch (Exception e) {
            // A parse failure is logged and reported as not expired.
            e.printStackTrace();
            return false;
        }
    }

    public boolean isVIP() {
        return IsVIP;
    }

    public boolean isVerifyEmail() {
        return VerifyEmail;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    /**
     * Every string starts null and every flag false; in this class only the two token setters and
     * the Parcel constructor assign fields.
     */
    public User() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 or 0, and the constructor reads any nonzero byte back as
        // true; the order of these writes must match the reads field for field.
        dest.writeByte(this.OK ? (byte) 1 : (byte) 0);
        dest.writeString(this.UserID);
        dest.writeString(this.SessionID);
        dest.writeString(this.ContactID);
        dest.writeString(this.Segment);
        dest.writeString(this.AccountState);
        dest.writeString(this.PaymentType);
        dest.writeString(this.ProductCode);
        dest.writeString(this.EndDate);
        dest.writeString(this.ExpireDate);
        dest.writeByte(this.IsVIP ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.Email);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.PreOrder);
        dest.writeString(this.CancelledBy);
        dest.writeByte(this.CardStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.VerifyEmail ? (byte) 1 : (byte) 0);
        dest.writeString(this.AccessToken);
        dest.writeString(this.RefreshToken);
    }

    private User(Parcel in) {
        this.OK = in.readByte() != 0;
        this.UserID = in.readString();
        this.SessionID = in.readString();
        this.ContactID = in.readString();
        this.Segment = in.readString();
        this.AccountState = in.readString();
        this.PaymentType = in.readString();
        this.ProductCode = in.readString();
        this.EndDate = in.readString();
        this.ExpireDate = in.readString();
        this.IsVIP = in.readByte() != 0;
        this.IsNew = in.readByte() != 0;
        this.Email = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.PreOrder = in.readString();
        this.CancelledBy = in.readString();
        this.CardStatus = in.readByte() != 0;
        this.IsAllowed = in.readByte() != 0;
        this.VerifyEmail = in.readByte() != 0;
        this.AccessToken = in.readString();
        this.RefreshToken = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
