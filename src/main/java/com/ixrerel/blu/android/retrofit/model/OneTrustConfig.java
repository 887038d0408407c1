/*
 * Top of a three-level Parcelable tree: a domain URL, a domain id and OneTrustCategory items, each
 * of which holds OneTrustSdk items. Writing this object writes the whole tree in one pass, because
 * writeTypedList calls each category's writeToParcel, which in turn writes its SDK list. Reading
 * rebuilds the tree through the matching CREATOR fields.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OneTrustConfig implements Parcelable {

    private String oneTrustDomainUrl;

    private String oneTrustDomainId;

    private List<OneTrustCategory> categories;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString( oneTrustDomainUrl );
        dest.writeString( oneTrustDomainId );
        // Must stay third, after both strings, to match the read order in the Parcel constructor.
        dest.writeTypedList( categories );
    }

    public static final Creator<OneTrustConfig> CREATOR = new Creator<OneTrustConfig>() {
        @Override
        public OneTrustConfig createFromParcel(Parcel in) {
            return new OneTrustConfig( in );
        }

        @Override
        public OneTrustConfig[] newArray(int size) {
            return new OneTrustConfig[size];
        }
    };

    public OneTrustConfig() {
    }

    private OneTrustConfig(Parcel in) {
        oneTrustDomainUrl = in.readString();
        oneTrustDomainId = in.readString();
        categories = in.createTypedArrayList( OneTrustCategory.CREATOR );

    }

    public String getOneTrustDomainId() {
        return oneTrustDomainId;
    }

    public String getOneTrustDomainUrl() {
        return oneTrustDomainUrl;
    }

    public List<OneTrustCategory> getCategories() {
        return categories;
    }
}
