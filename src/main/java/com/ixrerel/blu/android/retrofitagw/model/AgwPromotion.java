/*
 * Holds the pre-roll content details from JSON under the "pre-rolls" key, parcels them as a typed
 * list, and converts them into a Promotion through convertToPromo.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Promotion;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AgwPromotion extends BaseResponse {


    @SerializedName("pre-rolls")
    private List<ContentDetail> preRolls;

    public List<ContentDetail> getPreRolls() {
        return preRolls;
    }

    public static final Creator<AgwPromotion> CREATOR = new Creator<AgwPromotion>() {
        @Override
        public AgwPromotion createFromParcel(Parcel in) {
            return new AgwPromotion(in);
        }

        @Override
        public AgwPromotion[] newArray(int size) {
            return new AgwPromotion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(preRolls);
    }

    private AgwPromotion(Parcel in) {
        super(in);
        preRolls = in.createTypedArrayList(ContentDetail.CREATOR);
    }

    /**
     * Maps each ContentDetail to a Content in list order. For example, two details give a preroll
     * list of two entries. The result holds only the preroll list.
     */
    public Promotion convertToPromo() {
        Promotion promotion = new Promotion();
        if (getPreRolls() != null && !getPreRolls().isEmpty()) {
            List<Content> preRolls = new ArrayList<>();
            for (ContentDetail preRollDetail : getPreRolls())
                preRolls.add(preRollDetail.getContentFromContentDetail(preRollDetail, true));
            promotion.setPreroll(preRolls);
            return promotion;
        }
        // Reached when preRolls is null or empty. Callers must handle a null result rather than an
        // empty Promotion.
        return null;
    }
}
