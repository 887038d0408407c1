/*
 * Extends BaseResponse with a list of cancellation reasons, each of which can hold its own child
 * reasons, forming a tree. Parceling writes the BaseResponse part first through super and then the
 * typed reason list. Reading mirrors that order, so the parent's Parcel constructor must consume
 * exactly what its writeToParcel wrote.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

public class CancelReasons extends BaseResponse {

    public static final Parcelable.Creator<CancelReasons> CREATOR = new Parcelable.Creator<CancelReasons>() {

        @Override
        public CancelReasons createFromParcel(Parcel in) {
            return new CancelReasons(in);
        }

        @Override
        public CancelReasons[] newArray(int size) {
            return new CancelReasons[size];
        }
    };

    private ArrayList<Reason> reasons;

    public CancelReasons() {
    }

    private CancelReasons(Parcel in) {
        // Must run first, reading the BaseResponse fields that super.writeToParcel put at the
        // front of the parcel.
        super(in);
        // Reason.CREATOR rebuilds each element; a null list written below reads back as null.
        reasons = in.createTypedArrayList(Reason.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields go first; writing them after the list would break the read order in
        // the constructor.
        super.writeToParcel(out, flags);
        out.writeTypedList(reasons);
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }


    /**
     * One node of the reason tree. Child holds nested Reasons, which are parceled recursively
     * through the same CREATOR.
     */
    public static class Reason implements Parcelable {

        public static final Parcelable.Creator<Reason> CREATOR = new Parcelable.Creator<Reason>() {

            @Override
            public Reason createFromParcel(Parcel in) {
                return new Reason(in);
            }

            @Override
            public Reason[] newArray(int size) {
                return new Reason[size];
            }
        };

        private String Id;
        private String Title;
        private String Description;
        private String Placeholder;
        private String Type;
        private ArrayList<Reason> Child;

        private Reason(Parcel in) {
            Id = in.readString();
            Title = in.readString();
            Description = in.readString();
            Placeholder = in.readString();
            Type = in.readString();
            // Each child runs this constructor in turn, so a tree of any depth rebuilds node by
            // node; a null Child reads back as null.
            Child = in.createTypedArrayList(CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Title);
            dest.writeString(Description);
            dest.writeString(Placeholder);
            dest.writeString(Type);
            // Written last to match the read order; each child writes its whole subtree before the
            // next sibling is written.
            dest.writeTypedList(Child);
        }

        public ArrayList<Reason> getChild() {
            return Child;
        }

        public String getDescription() {
            return Description;
        }

        public String getId() {
            return Id;
        }

        public String getPlaceholder() {
            return Placeholder;
        }

        public String getTitle() {
            return Title;
        }

        public String getType() {
            return Type;
        }
    }
}
