/*
 * Holds the description, trial description, payment period and payment type of a subscription as
 * plain strings from JSON. It passes them through a Parcel after the BaseResponse data. The class
 * does no parsing or checks, so callers get the raw JSON values, or null for absent keys.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class AgwSubscriptionSpecification extends BaseResponse {

    @SerializedName("description")
    private String description;
    @SerializedName("trialDescription")
    private String trialDescription;
    @SerializedName("paymentPeriod")
    private String paymentPeriod;
    @SerializedName("paymentType")
    private String paymentType;

    public String getDescription() {
        return description;
    }

    public String getPaymentPeriod() {
        return paymentPeriod;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getTrialDescription() {
        return trialDescription;
    }

    public static final Creator<AgwSubscriptionSpecification> CREATOR = new Creator<AgwSubscriptionSpecification>() {
        @Override
        public AgwSubscriptionSpecification createFromParcel(Parcel in) {
            return new AgwSubscriptionSpecification(in);
        }

        @Override
        public AgwSubscriptionSpecification[] newArray(int size) {
            return new AgwSubscriptionSpecification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent data comes first. The four strings then follow in the order description,
        // trialDescription, paymentPeriod, paymentType, and the Parcel constructor reads them in
        // that same order.
        super.writeToParcel(parcel, i);
        parcel.writeString(description);
        parcel.writeString(trialDescription);
        parcel.writeString(paymentPeriod);
        parcel.writeString(paymentType);
    }

    /**
     * Must stay in step with writeToParcel, because Parcel strings carry no names and only
     * position decides which field gets which value.
     */
    private AgwSubscriptionSpecification(Parcel in) {
        super(in);
        description = in.readString();
        trialDescription = in.readString();
        paymentPeriod = in.readString();
        paymentType = in.readString();
    }
}
