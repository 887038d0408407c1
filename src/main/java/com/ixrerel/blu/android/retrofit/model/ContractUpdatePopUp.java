/*
 * Holds four strings and a boolean show flag, and flattens them into a Parcel. writeToParcel
 * writes the four strings and then one byte. The private Parcel constructor, used by CREATOR,
 * reads them in the identical order. Parcel stores values without names, so adding or moving a
 * field means changing both methods together.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractUpdatePopUp implements Parcelable {

    // Variables
    private String popUpPosterTitle;
    private String popUpPosterDescription;
    private String popUpContractPattern;
    private String popUpPosterUrl;
    private boolean isShowPopUpPoster;

    // Getters
    public String getPopUpContractPattern() {
        return popUpContractPattern;
    }
    public String getPopUpPosterDescription() {
        return popUpPosterDescription;
    }
    public String getPopUpPosterTitle() {
        return popUpPosterTitle;
    }
    public String getPopUpPosterUrl() {
        return popUpPosterUrl;
    }
    public boolean isShowPopUpPoster() {
        return isShowPopUpPoster;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( popUpPosterTitle );
        dest.writeString( popUpPosterDescription );
        dest.writeString( popUpContractPattern );
        dest.writeString( popUpPosterUrl );
        // The flag is stored as a byte: true becomes 1 and false becomes 0.
        dest.writeByte( (byte) (isShowPopUpPoster ? 1 : 0) );
    }

    public static final Creator<ContractUpdatePopUp> CREATOR = new Creator<ContractUpdatePopUp>() {
        @Override
        public ContractUpdatePopUp createFromParcel(Parcel in) {
            return new ContractUpdatePopUp( in );
        }

        @Override
        public ContractUpdatePopUp[] newArray(int size) {
            return new ContractUpdatePopUp[size];
        }
    };

    /**
     * The public no-argument constructor leaves every string null and the flag false.
     */
    public ContractUpdatePopUp() {
    }

    private ContractUpdatePopUp(Parcel in) {

        popUpPosterTitle = in.readString();
        popUpPosterDescription = in.readString();
        popUpContractPattern = in.readString();
        popUpPosterUrl = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 written for true.
        isShowPopUpPoster = in.readByte() != 0;

    }
}
