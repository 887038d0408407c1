/*
 * Holds the card name, country, PaymentType, bin type and installment list for a card. It carries
 * them through a Parcel in a fixed order: card name, country, type, bin type, then installments.
 * No field has a Gson annotation.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.PaymentType;

import java.util.ArrayList;
import java.util.List;

public class CardBinInfo implements Parcelable  {

    private String cardName;
    private String countryName;
    private PaymentType cardType;
    private String binType;
    private List<Integer> installments;

    public String getBinType() {
        return binType;
    }

    public String getCardName() {
        return cardName;
    }

    public PaymentType getCardType() {
        return cardType;
    }

    public String getCountryName() {
        return countryName;
    }

    public List<Integer> getInstallments() {
        return installments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardName);
        dest.writeString(this.countryName);
        // The enum travels as its ordinal, with -1 standing for null. Reordering or inserting
        // PaymentType constants therefore changes what an existing parcel decodes to.
        dest.writeInt(this.cardType == null ? -1 : this.cardType.ordinal());
        dest.writeString(this.binType);
        dest.writeList(this.installments);
    }

    public CardBinInfo() {
    }

    protected CardBinInfo(Parcel in) {
        this.cardName = in.readString();
        this.countryName = in.readString();
        int tmpCardType = in.readInt();
        // Turns the ordinal back into a PaymentType by indexing into values(). For example, 2
        // gives the third constant. Any value other than -1 that lies outside the array makes this
        // line throw.
        this.cardType = tmpCardType == -1 ? null : PaymentType.values()[tmpCardType];
        this.binType = in.readString();
        // readList fills this new list, so installments is never null after unparceling, even when
        // it was null before writing.
        this.installments = new ArrayList<>();
        in.readList(this.installments, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardBinInfo> CREATOR = new Parcelable.Creator<CardBinInfo>() {
        @Override
        public CardBinInfo createFromParcel(Parcel source) {
            return new CardBinInfo(source);
        }

        @Override
        public CardBinInfo[] newArray(int size) {
            return new CardBinInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
