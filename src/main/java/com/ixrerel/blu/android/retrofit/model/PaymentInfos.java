/*
 * Groups saved credit cards and phone numbers and presents them as one list of IPaymentInfos.
 * getAllPaymentType builds that list once and caches it in mergedList, adding cards and then
 * phones only when the matching payment flag in SessionManager2's config is on. findPrimaryCC and
 * hasPrimaryCard both scan that cached list. The nested CreditCard and Phone classes implement
 * IPaymentInfos for display and Parcelable for transfer, and each writes and reads its fields in
 * one matching order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import java.util.ArrayList;
import java.util.Locale;

import managers.SessionManager2;

public class PaymentInfos {
    private String status;
    private ArrayList<CreditCard> cards;
    private ArrayList<Phone> phones;
    private ArrayList<IPaymentInfos> mergedList;

    /**
     * Returns the first entry marked primary in the merged list, which may be a Phone rather than
     * a card, or null when none is primary or both payment flags are off.
     */
    public IPaymentInfos findPrimaryCC() {
        for (int i = 0; i < getAllPaymentType().size(); i++) {
            IPaymentInfos item = getAllPaymentType().get(i);
            if (item.isPrimary()) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<IPaymentInfos> getAllPaymentType() {
       // The list is built on the first call only, so later changes to the config flags or to
       // cards and phones do not reach it.
       if (mergedList == null) {
           mergedList = new ArrayList<>();
           if (SessionManager2.getInstance().getConfig().isTvodCcPayment()) {
               // Cards go in first, so if both a card and a phone are primary, findPrimaryCC
               // returns the card.
               mergedList.addAll(getCards());
           }

           if (SessionManager2.getInstance().getConfig().isTvodMobilePayment()) {
               mergedList.addAll(getPhones());
           }
       }

        return mergedList;
    }

    public ArrayList<CreditCard> getCards() {
        // A null field yields a fresh empty list on each call, so items added to it are not kept.
        return (cards == null) ? new ArrayList<>() : cards;
    }

    public ArrayList<Phone> getPhones() {
        return (phones == null) ? new ArrayList<>() : phones;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Runs the same scan as findPrimaryCC and is true exactly when that method would return
     * non-null.
     */
    public boolean hasPrimaryCard() {
        for (int i = 0; i < getAllPaymentType().size(); i++) {
            IPaymentInfos item = getAllPaymentType().get(i);
            if (item.isPrimary()) {
                return true;
            }
        }
        return false;
    }

    public static class CreditCard implements IPaymentInfos, Parcelable {
        private String infoid;
        private String cardowner;
        private String cardnumber;
        private int cardyear;
        private int cardmonth;
        private boolean primary;
        private String cardtype;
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
        public String getName() {
            return null;
        }

        @Override
        public String getExpireDate() {
            // Pads the month to two digits but leaves the year as stored, so month 3 and year 2025
            // give 03/2025. Locale.US keeps the digits ASCII.
            String cMonth = String.format(Locale.US, "%02d", cardmonth);
            return cMonth + "/" + cardyear;
        }

        @Override
        public String getInfoId() {
            return infoid;
        }

        @Override
        public String getTypeName() {
            // Joins type and number with a space, and a null field appears as the text null.
            return getCardType() + " " + getCardnumber();
        }

        @Override
        public boolean isPrimary() {
            return primary;
        }

        @Override
        public String getPaymentType() {
            return "creditcard";
        }

        /** Save the CreditCard object to Parcel. */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(infoid);
            dest.writeString(cardowner);
            dest.writeString(cardnumber);
            // Month is written before year, unlike the field order, and the constructor reads them
            // in this same order.
            dest.writeInt(cardmonth);
            dest.writeInt(cardyear);
            // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero
            // byte.
            dest.writeByte((byte) (primary ? 1 : 0));
            dest.writeString(cardtype);
            dest.writeString(cardbank);
        }

        /** Read the CreditCard object from Parcel. */
        private CreditCard(Parcel in) {
            infoid = in.readString();
            cardowner = in.readString();
            cardnumber = in.readString();
            cardmonth = in.readInt();
            cardyear = in.readInt();
            primary = in.readByte() != 0;
            cardtype = in.readString();
            cardbank = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        /** Static field used to regenerate object, individually or as arrays */
        public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
            public CreditCard createFromParcel(Parcel pc) {
                return new CreditCard(pc);
            }

            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };
    }

    public static class Phone implements Parcelable, IPaymentInfos {
        private String infoid;
        private boolean primary;
        private String phonenumber;
        private String operator;

        public String getName() {
            return phonenumber;
        }

        @Override
        public String getExpireDate() {
            return "";
        }

        @Override
        public String getInfoId() {
            return null;
        }

        @Override
        public String getTypeName() {
            // Builds the label from a string resource read through the App singleton's context, a
            // fixed +90 prefix and the stored number.
            return App.getInstance().getContext().getString(R.string.createAccountPaymentMobile) + " +90" + phonenumber;
        }

        @Override
        public boolean isPrimary() {
            return primary;
        }

        @Override
        public String getPaymentType() {
            return "mobilepayment";
        }

        /** Save the Phone object to Parcel. */
        public void writeToParcel(Parcel dest, int flags) {
            // The order infoid, primary byte, phonenumber, operator must match the Phone Parcel
            // constructor.
            dest.writeString(infoid);
            dest.writeByte((byte) (primary ? 1 : 0));
            dest.writeString(phonenumber);
            dest.writeString(operator);
        }

        /** Read the Phone object from Parcel. */
        private Phone(Parcel in) {
            infoid = in.readString();
            primary = in.readByte() != 0;
            phonenumber = in.readString();
            operator = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        /** Static field used to regenerate object, individually or as arrays */
        public static final Creator<Phone> CREATOR = new Creator<Phone>() {
            public Phone createFromParcel(Parcel pc) {
                return new Phone(pc);
            }

            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };
    }
}
