/*
 * Search response extending BaseResponseAgw that holds the query as searched, keywords, a stats
 * object exposing Props, and a nested SearchResult with a total and the matched contents.
 * SearchResult.getContents maps each AgwContent to the shared Content model in order. Search and
 * SearchResult each parcel their fields in a fixed order and read them back in the same order, and
 * Search writes its superclass fields first.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Search extends BaseResponseAgw {
    @SerializedName("searchResult")
    private SearchResult searchResult;

    @SerializedName("keywords")
    private String[] keywords;

    @SerializedName("searchedQuery")
    private String searchedQuery;

    @SerializedName("stats")
    private AgwProps stats;

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public String getSearchedQuery() {
        return searchedQuery;
    }

    /**
     * The only setter here, letting callers record the query text on an already parsed response.
     */
    public void setSearchedQuery(String searchedQuery) {
        this.searchedQuery = searchedQuery;
    }

    /**
     * Delegates to stats, so it needs a response whose "stats" key was present.
     */
    public Props getProps() {
        return stats.getProps();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first to match super(in) running first in the private constructor.
        // Keywords use the String array form so that createStringArray reads them back.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.searchResult, flags);
        dest.writeStringArray(this.keywords);
        dest.writeString(this.searchedQuery);
        dest.writeParcelable(this.stats, flags);

    }

    private Search(Parcel in) {
        super(in);
        this.searchResult = in.readParcelable(SearchResult.class.getClassLoader());
        this.keywords = in.createStringArray();
        this.searchedQuery = in.readString();
        this.stats = in.readParcelable(AgwProps.class.getClassLoader());
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel source) {
            return new Search(source);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class SearchResult implements Parcelable {
        @SerializedName("totalCount")
        private int totalCount;

        @SerializedName("contents")
        private ArrayList<AgwContent> agwContents;

        /**
         * Returns the count the JSON gave under "totalCount", which is read separately and not
         * computed from the contents list's size.
         */
        public int getTotal() {
            return totalCount;
        }

        /**
         * Always returns a new list, never null: null or empty contents give an empty list, and
         * otherwise there is one Content per AgwContent in list order.
         */
        public ArrayList<Content> getContents() {
            ArrayList<Content> contentArrayList = new ArrayList<>();
            if (agwContents != null && agwContents.isEmpty()) {
                return new ArrayList<>();
            }
            if (agwContents != null) {
                for (AgwContent wc : agwContents) {
                    contentArrayList.add(wc.getContent());
                }
            }
            return contentArrayList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.totalCount);
            dest.writeTypedList(this.agwContents);
        }

        private SearchResult(Parcel in) {
            this.totalCount = in.readInt();
            this.agwContents = in.createTypedArrayList(AgwContent.CREATOR);
        }

        public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
            @Override
            public SearchResult createFromParcel(Parcel source) {
                return new SearchResult(source);
            }

            @Override
            public SearchResult[] newArray(int size) {
                return new SearchResult[size];
            }
        };
    }
}
