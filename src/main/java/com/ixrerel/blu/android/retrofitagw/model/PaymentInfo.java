/*
 * Groups a user's stored payment methods (credit cards, mobile phone payments and merchant phone
 * entries) behind the IPaymentInfo interface, so callers can treat cards and phones alike.
 * getAllTVODPaymentType builds a merged list once, choosing its sources from two session-config
 * switches, and hasPrimaryPayment works on that cached list. The parcel constructor rebuilds the
 * three typed lists through the Phone and CreditCard creators and then reads the merged list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.CardType;
import com.ixrerel.blu.android.enums.PaymentType;

import java.util.ArrayList;
import java.util.Locale;

import managers.SessionManager2;

public class PaymentInfo implements Parcelable{
    private ArrayList<CreditCard> creditCards;
    private ArrayList<Phone> mobilePayments;
    private ArrayList<Phone> merchants;
    private ArrayList<IPaymentInfo> mergedList;

    protected PaymentInfo(Parcel in) {
        creditCards = in.createTypedArrayList(CreditCard.CREATOR);
        mobilePayments = in.createTypedArrayList(Phone.CREATOR);
        merchants = in.createTypedArrayList(Phone.CREATOR);
        // mergedList is always given a new list here and filled from the parcel. An unparceled
        // instance therefore skips the lazy build in getAllTVODPaymentType and keeps whatever was
        // written.
        in.readList(mergedList = new ArrayList<>(), IPaymentInfo.class.getClassLoader());
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    /**
     * Returns the first card flagged primary, in list order, or null if none is. It looks only at
     * creditCards, never at phone entries, and expects that list to be non-null.
     */
    public CreditCard findPrimaryCC() {
        for (CreditCard creditCard : creditCards)
            if (creditCard.isPrimary())
                return creditCard;
        return null;
    }

    /**
     * Built on the first call and cached afterwards, so later changes to the config switches or
     * source lists are not picked up. For example, with card payments on and mobile payments off,
     * two cards and one phone yield just the two cards; with both switches on, the order is cards,
     * then mobile payments, then merchants.
     */
    public ArrayList<IPaymentInfo> getAllTVODPaymentType() {
        if (mergedList == null) {
            mergedList = new ArrayList<>();
            if (SessionManager2.getInstance().getConfig().isTvodCcPayment())
                mergedList.addAll(creditCards);
            if (SessionManager2.getInstance().getConfig().isTvodMobilePayment()) {
                mergedList.addAll(mobilePayments);
                mergedList.addAll(merchants);
            }
        }
        return mergedList;
    }

    /**
     * Goes through the merged list, so a primary card does not count when card payments are off in
     * config. It also triggers the lazy build if that has not happened yet.
     */
    public boolean hasPrimaryPayment() {
        for (IPaymentInfo paymentInfo : getAllTVODPaymentType())
            if (paymentInfo.isPrimary())
                return true;
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three typed lists are written first, then the merged list through writeList, which
        // records each element's class. The parcel constructor reads them back in this order.
        dest.writeTypedList(creditCards);
        dest.writeTypedList(mobilePayments);
        dest.writeTypedList(merchants);
        dest.writeList(mergedList);
    }


    /**
     * Phone-based payment method used for both mobile payments and merchants. Its display name is
     * the raw number, and getExpireDate returns an empty string.
     */
    public static class Phone implements IPaymentInfo, Parcelable {
        private String id;
        private boolean primary;
        private String number;
        private String operator;
        private String country;
        private PaymentType paymentType;

        protected Phone(Parcel in) {
            id = in.readString();
            primary = in.readByte() != 0;
            number = in.readString();
            operator = in.readString();
            country = in.readString();
            int tmpPaymentType = in.readInt();
            // -1 means no payment type, matching what writeToParcel writes for null.
            paymentType = tmpPaymentType == -1 ? null : PaymentType.values()[tmpPaymentType];
        }

        public static final Creator<Phone> CREATOR = new Creator<Phone>() {
            @Override
            public Phone createFromParcel(Parcel in) {
                return new Phone(in);
            }

            @Override
            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };

        @Override
        public boolean isPrimary() {
            return primary;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getTypeName() {
            // The label is the localized mobile-payment text, a space, then the raw number.
            return App.getInstance().getLocalizedResources().getString(R.string.createAccountPaymentMobile)  + " " + number;
        }

        @Override
        public String getName() {
            return number;
        }

        @Override
        public String getExpireDate() {
            return "";
        }

        @Override
        public PaymentType getPaymentType() {
            return paymentType;
        }

        public String getCountry() {
            return country;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeByte((byte) (primary ? 1 : 0));
            dest.writeString(number);
            dest.writeString(operator);
            dest.writeString(country);
            // Uses the same -1 sentinel for a null paymentType that the parcel constructor
            // expects.
            dest.writeInt(paymentType == null ? -1 : paymentType.ordinal());
        }
    }

    /**
     * Stored card holding bank, owner, number string, expiry month and year, payment type and
     * subtype, primary and status flags, and an optional card type.
     */
    public static class CreditCard implements IPaymentInfo, Parcelable {
        private String id;
        private String bankName;
        private String bankSlug;
        private String country;
        private String owner;
        private String number;
        private int month;
        private int year;
        private PaymentType paymentType;
        private PaymentType paymentSubType;
        private boolean primary;
        private boolean status;
        private CardType cardType;

        protected CreditCard(Parcel in) {
            id = in.readString();
            bankName = in.readString();
            bankSlug = in.readString();
            country = in.readString();
            owner = in.readString();
            number = in.readString();
            month = in.readInt();
            year = in.readInt();
            int tmpPaymentType = in.readInt();
            paymentType = tmpPaymentType == -1 ? null : PaymentType.values()[tmpPaymentType];
            int tmpPaymentSubType = in.readInt();
            paymentSubType = tmpPaymentSubType == -1 ? null : PaymentType.values()[tmpPaymentSubType];
            primary = in.readByte() != 0;
            status = in.readByte() != 0;
            int tmpCardType = in.readInt();
            // The three enum fields are each read as an ordinal or -1 for null, in the same order
            // writeToParcel writes them.
            cardType = tmpCardType == -1 ? null : CardType.values()[tmpCardType];
        }

        public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
            @Override
            public CreditCard createFromParcel(Parcel in) {
                return new CreditCard(in);
            }

            @Override
            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };

        @Override
        public boolean isPrimary() {
            return primary;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(bankName);
            dest.writeString(bankSlug);
            dest.writeString(country);
            dest.writeString(owner);
            dest.writeString(number);
            dest.writeInt(month);
            dest.writeInt(year);
            dest.writeInt(paymentType == null ? -1 : paymentType.ordinal());
            dest.writeInt(paymentSubType == null ? -1 : paymentSubType.ordinal());
            dest.writeByte((byte) (primary ? 1 : 0));
            dest.writeByte((byte) (status ? 1 : 0));
            dest.writeInt(cardType != null?cardType.ordinal():-1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getId() {
            return id;
        }

        public String getCardBank() {
            return bankName;
        }

        public String getCardOwner() {
            return owner;
        }

        public String getCardNumber() {
            return number;
        }

        public int getCardMonth() {
            return month;
        }

        public int getCardYear() {
            return year;
        }

        @Override
        public PaymentType getPaymentType() {
            return paymentType;
        }

        public PaymentType getPaymentSubType() {
            return paymentSubType;
        }

        public String getCardType() {
            // Uses the stored card type when present; otherwise it detects the type from the card
            // number alone, then returns that type's tag.
            CardType type = cardType !=null ? cardType : CardType.detect(getCardNumber());
            return type.getTag();
        }

        @Override
        public String getTypeName() {
            // Puts a space after every run of four digits or asterisks, then trims the trailing
            // space. For example, tag T with number 1234********5678 gives "T 1234 **** ****
            // 5678", and a 15-digit number ends with a 3-character group.
            return (getCardType() + " " + getCardNumber().replaceAll("([0-9*]{4})", "$0 ")).trim();
        }

        @Override
        public String getName() {
            return getCardNumber();
        }

        @Override
        public String getExpireDate() {
            // The month is zero-padded to two digits under the US locale so the digits stay ASCII,
            // and the year is appended as stored; month 3 with year 27 gives 03/27.
            return String.format(Locale.US, "%02d", month) + "/" + year;
        }

    }
}
