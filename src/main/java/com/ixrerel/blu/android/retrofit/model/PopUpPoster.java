/*
 * Carries pop-up poster settings: six strings, an int interval, a show flag, a string list (where)
 * and an integer list (userStatus). They are exposed through getters only and move across
 * processes as a Parcelable. writeToParcel and the private constructor handle the fields in the
 * same fixed order, so the two must change together.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PopUpPoster implements Parcelable {

    private String popUpPosterTitle;
    private String popUpPosterDescription;
    private String popUpPosterUrl;
    private String popUpPosterImageId;
    private String popUpPosterButtonText;
    private String popUpPosterReplaceRegisterButtonText;
    private int popUpPosterTimeInterval;
    private boolean isShowPopUpPoster;
    private List<String> where;
    private List<Integer> userStatus;

    /**
     * Rebuilds a poster through the private Parcel constructor; newArray serves typed-array reads.
     */
    public static final Parcelable.Creator<PopUpPoster> CREATOR = new Parcelable.Creator<PopUpPoster>() {

        public PopUpPoster createFromParcel(Parcel in) {
            return new PopUpPoster(in);
        }

        public PopUpPoster[] newArray(int size) {
            return new PopUpPoster[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(popUpPosterTitle);
        dest.writeString(popUpPosterDescription);
        dest.writeString(popUpPosterUrl);
        dest.writeString(popUpPosterImageId);
        dest.writeString(popUpPosterButtonText);
        dest.writeString(popUpPosterReplaceRegisterButtonText);
        dest.writeInt(popUpPosterTimeInterval);
        // The boolean travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isShowPopUpPoster ? 1 : 0));
        // writeList tags each element with its type, so the constructor can read the lists back
        // using the String and Integer class loaders.
        dest.writeList(where);
        dest.writeList(userStatus);
    }

    /**
     * Leaves the strings and lists null, the interval 0 and the flag false. There are no setters,
     * so such an instance stays that way.
     */
    public PopUpPoster() {
    }

    private PopUpPoster(Parcel in) {
        popUpPosterTitle = in.readString();
        popUpPosterDescription = in.readString();
        popUpPosterUrl = in.readString();
        popUpPosterImageId = in.readString();
        popUpPosterButtonText = in.readString();
        popUpPosterReplaceRegisterButtonText = in.readString();
        popUpPosterTimeInterval = in.readInt();
        isShowPopUpPoster = in.readByte() != 0;
        where = new ArrayList<>();
        in.readList(where, String.class.getClassLoader());
        userStatus = new ArrayList<>();
        in.readList(userStatus, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPopUpPosterButtonText() {
        return popUpPosterButtonText;
    }

    public String getPopUpPosterDescription() {
        return popUpPosterDescription;
    }

    public String getPopUpPosterImageId() {
        return popUpPosterImageId;
    }

    public String getPopUpPosterReplaceRegisterButtonText() {
        return popUpPosterReplaceRegisterButtonText;
    }

    public int getPopUpPosterTimeInterval() {
        return popUpPosterTimeInterval;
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

    public List<String> getWhere() {
        return where;
    }

    public List<Integer> getUserStatus() {
        return userStatus;
    }
}
