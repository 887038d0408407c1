/*
 * Parcelable holder for one purchase option: type, product and contract codes, region, a price as
 * a double, currency and payment type, with read-only getters only. writeToParcel and the Parcel
 * constructor use the same sequence, with type first and paymentType last, which differs from the
 * alphabetical field list. CREATOR rebuilds instances through that constructor.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VodType implements Parcelable {
    private String contractCode;
    private String currency;
    private String paymentType;
    private double price;
    private String productCode;
    private String region;
    private String type;

    public VodType() {
    }

    /**
     * The six strings and the double must be read in exactly the order written; a misplaced string
     * read would swap values such as region and currency without any error.
     */
    protected VodType(Parcel in) {
        type = in.readString();
        productCode = in.readString();
        contractCode = in.readString();
        region = in.readString();
        // The price is carried as a raw double, so values such as 9.99 come back exactly as
        // written, with no rounding or currency conversion.
        price = in.readDouble();
        currency = in.readString();
        paymentType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public double getPrice() {
        return price;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(productCode);
        dest.writeString(contractCode);
        dest.writeString(region);
        dest.writeDouble(price);
        dest.writeString(currency);
        dest.writeString(paymentType);
    }

    public static final Creator<VodType> CREATOR = new Creator<VodType>() {
        @Override
        public VodType createFromParcel(Parcel in) {
            return new VodType(in);
        }

        @Override
        public VodType[] newArray(int size) {
            return new VodType[size];
        }
    };
}
