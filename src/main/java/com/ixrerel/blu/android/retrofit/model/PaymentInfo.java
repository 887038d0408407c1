/*
 * Holds a user's saved credit cards and mobile-payment phone numbers from a server response, and
 * offers them as one list of IPaymentInfos entries. The list is built lazily from the two source
 * lists, depending on app config flags, and then cached. findPrimaryCC and hasPrimaryCard both
 * scan this cached list for the entry flagged primary. Cards, phones and PaymentInfo are all
 * Parcelable: each writeToParcel must write fields in exactly the order its Parcel constructor
 * reads them, and PaymentInfo writes its own fields after the base class's.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AppPreferences;

public class PaymentInfo extends BaseResponse {

    /**
     * Android uses this to rebuild a PaymentInfo from a Parcel, through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    private ArrayList<CreditCard> cards;

    private ArrayList<Phone> phones;

    /**
     * Cache for getAllPaymentType. Null means it has not been built yet; once built, later config
     * flag changes are not reflected in it.
     */
    private ArrayList<IPaymentInfos> mergedList;

    /**
     * Returns the first entry flagged primary, in merged order: cards come before phones, so a
     * primary card wins over a primary phone. The result can be a Phone. Returns null when no
     * entry is primary or both payment kinds are disabled.
     */
    public IPaymentInfos findPrimaryCC() {
        // Calling getAllPaymentType in the loop is cheap, because after the first call it returns
        // the cached list.
        for (int i = 0; i < getAllPaymentType().size(); i++) {
            IPaymentInfos paymentInfo = getAllPaymentType().get(i);
            if (paymentInfo.isPrimary()) {
                return paymentInfo;
            }
        }
        return null;
    }

    /**
     * Example: with card payment on, mobile payment off, 2 cards and 1 phone, the list holds just
     * the 2 cards. It returns the cached list itself, so changes a caller makes to it show up in
     * later calls.
     */
    public ArrayList<IPaymentInfos> getAllPaymentType() {
        if (mergedList == null) {
            mergedList = new ArrayList<>();
            if (AppPreferences.getInstance().getAppConfig().isTvodCcPayment()) {
                mergedList.addAll(getCards());
            }
            if (AppPreferences.getInstance().getAppConfig().isTvodMobilePayment()) {
                mergedList.addAll(getPhones());
            }
        }

        return mergedList;
    }

    public ArrayList<CreditCard> getCards() {
        // A missing list gives a fresh empty list that is not stored, so adding to it does not
        // change this object.
        if (this.cards == null) {
            return new ArrayList<>();
        }
        return cards;
    }

    public ArrayList<PaymentInfo.Phone> getPhones() {
        if (this.phones == null) {
            return new ArrayList<>();
        }
        return phones;
    }

    /**
     * Same scan as findPrimaryCC, so it is true exactly when findPrimaryCC would return non-null.
     */
    public boolean hasPrimaryCard() {
        for (int i = 0; i < getAllPaymentType().size(); i++) {
            if (getAllPaymentType().get(i).isPrimary()) {
                return true;
            }
        }
        return false;
    }

    public static class CreditCard implements IPaymentInfos, Parcelable {

        public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
            public CreditCard createFromParcel(Parcel in) {
                return new CreditCard(in);
            }

            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };
        private String cardnumber;
        private int cardyear;
        private int cardmonth;
        private String cardowner;
        private String infoid;
        private String cardtype;
        private boolean primary;
        private String cardbank;

        public String getCardBank() {
            return cardbank;
        }

        public int getCardMonth() {
            return cardmonth;
        }

        public String getCardOwner() {
            return cardowner;
        }

        public String getCardType() {
            return cardtype;
        }

        public int getCardYear() {
            return cardyear;
        }

        public String getCardnumber() {
            return cardnumber;
        }

        @Override
        public String getExpireDate() {
            // Locale.US keeps the padded month in ASCII digits; the year is not padded, so month 3
            // and year 9 give "03/9".
            String month = String.format(Locale.US, "%02d", this.cardmonth);
            return month + "/" + cardyear;
        }

        @Override
        public String getInfoId() {
            return this.infoid;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getTypeName() {
            // Joins type and number with a space; a null field appears as the text "null" through
            // string concatenation.
            return getCardType() + " " + getCardnumber();
        }

        @Override
        public String getPaymentType() {
            return "creditcard";
        }

        @Override
        public boolean isPrimary() {
            return this.primary;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is infoid, owner, number, month, year, primary, type, bank; the constructor
            // below reads in this same order.
            dest.writeString(this.infoid);
            dest.writeString(this.cardowner);
            dest.writeString(this.cardnumber);
            dest.writeInt(this.cardmonth);
            dest.writeInt(this.cardyear);
            // Parcel here stores the boolean as a byte, 1 for true, which the constructor turns
            // back with != 0.
            dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
            dest.writeString(this.cardtype);
            dest.writeString(this.cardbank);
        }

        private CreditCard(Parcel in) {
            this.infoid = in.readString();
            this.cardowner = in.readString();
            this.cardnumber = in.readString();
            this.cardmonth = in.readInt();
            this.cardyear = in.readInt();
            this.primary = in.readByte() != 0;
            this.cardtype = in.readString();
            this.cardbank = in.readString();
        }
    }

    public static class Phone implements IPaymentInfos, Parcelable {

        public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
            public Phone createFromParcel(Parcel in) {
                return new Phone(in);
            }

            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };
        private String phonenumber;
        private String infoid;
        private boolean primary;
        private String operator;

        @Override
        public String getExpireDate() {
            return "";
        }

        @Override
        public String getInfoId() {
            return null;
        }

        @Override
        public String getName() {
            return phonenumber;
        }

        @Override
        public String getTypeName() {
            // A localized label, then the literal " +90" prefix, then the stored number.
            return App.getInstance().getLocalizedResources().getString(R.string.createAccountPaymentMobile) + " +90" + this.phonenumber;
        }

        @Override
        public String getPaymentType() {
            return "mobilepayment";
        }

        @Override
        public boolean isPrimary() {
            return this.primary;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is infoid, primary, phonenumber, operator, matching the Phone Parcel
            // constructor.
            dest.writeString(this.infoid);
            dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
            dest.writeString(this.phonenumber);
            dest.writeString(this.operator);
        }

        private Phone(Parcel in) {
            this.infoid = in.readString();
            this.primary = in.readByte() != 0;
            this.phonenumber = in.readString();
            this.operator = in.readString();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class fields go first, because the constructor calls super(in) before reading
        // this class's fields.
        super.writeToParcel(dest, flags);
        // A null list is written as a marker that createTypedArrayList reads back as null, so the
        // getters' empty-list fallback still applies after unparceling.
        dest.writeTypedList(this.cards);
        dest.writeTypedList(this.phones);
        // The merged list is parceled too. When the restored list is non-empty,
        // getAllPaymentType after unparceling returns it and does not re-check the
        // config flags; an empty one is rebuilt on demand.
        dest.writeList(this.mergedList);
    }

    private PaymentInfo(Parcel in) {
        super(in);
        this.cards = in.createTypedArrayList(CreditCard.CREATOR);
        this.phones = in.createTypedArrayList(Phone.CREATOR);
        this.mergedList = new ArrayList<>();
        // Elements are resolved through the class names writeList recorded for them, using the
        // loader of IPaymentInfos.
        in.readList(this.mergedList, IPaymentInfos.class.getClassLoader());
        // A merged list that was built but empty (for example with both flags off) becomes null
        // again, so it is rebuilt against the flags in force at that time.
        if (this.mergedList.isEmpty()) {
            this.mergedList = null;
        }
    }
}
