/*
 * Holds a product's two description templates, a regular one and one for when a trial applies, and
 * passes them through a Parcel; ProductModel fills in their placeholders.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductDescriptions implements Parcelable{
    private String description;
    private String trialDescription;


    public static final Creator<ProductDescriptions> CREATOR = new Creator<ProductDescriptions>() {
        @Override
        public ProductDescriptions createFromParcel(Parcel parcel) {
            return new ProductDescriptions(parcel);
        }

        @Override
        public ProductDescriptions[] newArray(int i) {
            return new ProductDescriptions[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        // The private parcel constructor reads description and then trialDescription, so this
        // order must stay in step with it.
        dest.writeString(this.trialDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ProductDescriptions(Parcel in) {
        this.description = in.readString();
        this.trialDescription = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getTrialDescription() {
        return trialDescription;
    }
}
