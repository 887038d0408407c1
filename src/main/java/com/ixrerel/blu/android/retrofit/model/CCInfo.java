/*
 * Wraps a card-details response as a Parcelable whose payload is a CreditCard holding bank, BIN,
 * card organization, card type, country and an installments map. CCInfo writes its BaseResponse
 * data first and the card after it, and the private Parcel constructor reads them back in that
 * order. CreditCard flattens the map into a count followed by key/value string pairs. isDebitCard
 * reports whether card_type equals the DEBIT_CARD marker.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class CCInfo extends BaseResponse
{
    private CreditCard response;

    public CreditCard getResponse()
    {
        return response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(response, flags);
    }

    /**
     * Mirrors writeToParcel: parent data first, then the card, read with CreditCard's loader so
     * the nested class resolves.
     */
    private CCInfo(Parcel in)
    {
        super(in);
        response = in.readParcelable(CreditCard.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<CCInfo> CREATOR = new Parcelable.Creator<CCInfo>() {
        @Override
        public CCInfo createFromParcel(Parcel source) {
            return new CCInfo(source);
        }

        @Override
        public CCInfo[] newArray(int size) {
            return new CCInfo[size];
        }
    };

    public static class CreditCard implements Parcelable
    {
        private String bank_name;

        private String bin_number;

        private String card_organization_name;

        private String card_type;

        private String country_name;

        /**
         * Instance constant compared against card_type; it is not written to the parcel.
         */
        private final String DEBIT_CARD="DEBIT_CARD";

        private Map<String, String> installments;

        public String getBank_name()
        {
            return bank_name;
        }

        public String getBin_number()
        {
            return bin_number;
        }

        public String getCard_organization_name()
        {
            return card_organization_name;
        }

        public String getCard_type()
        {
            return card_type;
        }

        public String getCountry_name()
        {
            return country_name;
        }

        public Map<String, String> getInstallments()
        {
            return installments;
        }

        public boolean isDebitCard()
        {
            // Exact, case-sensitive match; card_type must be non-null here, or equals throws a
            // NullPointerException.
            return card_type.equals(DEBIT_CARD);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(bank_name);
            dest.writeString(bin_number);
            dest.writeString(card_organization_name);
            dest.writeString(card_type);
            dest.writeString(country_name);
            // installments must be non-null here. After the five strings comes the size, then a
            // key and a value per entry; for example, a two-entry map writes 2, k1, v1, k2, v2.
            dest.writeInt(installments.size());
            // HashMap iteration order is unspecified, so pair order in the parcel can vary; the
            // reader relies only on the count and on key-before-value.
            for (Map.Entry<String, String> entry : installments.entrySet())
            {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        private CreditCard(Parcel in)
        {
            bank_name = in.readString();
            bin_number = in.readString();
            card_organization_name = in.readString();
            card_type = in.readString();
            country_name = in.readString();
            // The count sets both the loop bound and the initial capacity; a count of 0 yields an
            // empty map, not null.
            int installmentSize=in.readInt();
            installments = new HashMap<>(installmentSize);
            for (int i = 0; i < installmentSize; i++)
            {
                // Java evaluates arguments left to right, so the first readString is the key and
                // the second its value, matching the write order; a repeated key keeps the last
                // value read.
                installments.put(in.readString(), in.readString());
            }
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
            @Override
            public CreditCard createFromParcel(Parcel source) {
                return new CreditCard(source);
            }

            @Override
            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };
    }
}
