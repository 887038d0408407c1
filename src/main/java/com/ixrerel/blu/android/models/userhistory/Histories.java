/*
 * Holds a history list and a single last item as Content objects, mapped by Gson from the History
 * and Last JSON keys, and carries them between components as a Parcelable. getHistoryMap turns the
 * list into a map keyed by each item's parent id, keeping list order. Parceling writes the list
 * first and then the single item, and the Parcel constructor reads them back in that order.
 */
package com.ixrerel.blu.android.models.userhistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.google.gson.annotations.SerializedName;

public class Histories implements Parcelable {

    public static final Parcelable.Creator<Histories> CREATOR = new Parcelable.Creator<Histories>() {

        @Override
        public Histories createFromParcel(Parcel in) {
            return new Histories(in);
        }

        @Override
        public Histories[] newArray(int size) {
            return new Histories[size];
        }
    };

    //region Variables
    @SerializedName("History")
    private ArrayList<Content> historyItems;
    @SerializedName("Last")
    private Content actionItem;
    //endregion

    public Histories() {
    }

    private Histories(Parcel in) {
        // createTypedArrayList pairs with writeTypedList below; a null list written there comes
        // back as null.
        historyItems = in.createTypedArrayList(Content.CREATOR);
        // Content's class loader lets the parcel resolve the class name that writeParcelable
        // stored; a null item reads back as null.
        actionItem = in.readParcelable(Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used to write data on parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(historyItems);
        out.writeParcelable(actionItem, flags);
    }

    public Content getActionItem() {
        return actionItem;
    }

    public ArrayList<Content> getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(ArrayList<Content> historyItems) {
        this.historyItems = historyItems;
    }

    /**
     * Returns a new map on each call; a null or empty list gives an empty map. With duplicate
     * parent ids the later item replaces the value but keeps the first position: parent ids A, B,
     * A give keys A, B, with A mapped to the third item.
     */
    public LinkedHashMap<String, Content> getHistoryMap() {
        LinkedHashMap<String, Content> historyMap = new LinkedHashMap<>();

        if (historyItems != null && !historyItems.isEmpty()) {
            for (Content historyItem : historyItems) {
                historyMap.put(historyItem.getParentId(), historyItem);
            }
        }

        return historyMap;
    }
}
