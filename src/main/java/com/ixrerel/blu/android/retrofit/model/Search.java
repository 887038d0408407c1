/*
 * Models a search answer as a BaseResponse holding one Data object, which groups keywords, person
 * results, content results, extra props and the query text. Each level moves through an Android
 * Parcel on its own: the outer class writes the superclass part and then Data, Data writes its
 * five fields, and PersonsResult writes a count and a typed list. Each level is rebuilt through
 * its CREATOR in the exact order it was written, so adding or reordering a field means changing
 * writeToParcel and the matching constructor together.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

public class Search extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name before the body, so a null data survives the
        // round trip and is read back as null.
        dest.writeParcelable(this.data, flags);
    }

    private Search(Parcel in) {
        super(in);
        // Data's class loader is passed so that the recorded class name can be resolved when the
        // parcel is read.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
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

    public static class Data implements Parcelable {

        private String[] keywords;
        private PersonsResult persons;
        private ContentsResult contents;
        private String searchedQuery;
        private Props props;

        public ContentsResult getContents() {
            return contents;
        }

        public String[] getKeywords() {
            return keywords;
        }

        public PersonsResult getPersons() {
            return persons;
        }

        public Props getProps() {
            return props;
        }

        public String getSearchedQuery() {
            return searchedQuery;
        }

        /**
         * searchedQuery is the only Data field with a setter, so callers can attach the query text
         * after the object is built.
         */
        public void setSearchedQuery(String searchedQuery) {
            this.searchedQuery = searchedQuery;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(this.keywords);
            dest.writeParcelable(this.persons, flags);
            dest.writeParcelable(this.contents, flags);
            dest.writeParcelable(this.props, flags);
            // searchedQuery is written last, after props, even though it is declared before props;
            // the constructor must keep this order.
            dest.writeString(this.searchedQuery);
        }

        private Data(Parcel in) {
            this.keywords = in.createStringArray();
            this.persons = in.readParcelable(PersonsResult.class.getClassLoader());
            this.contents = in.readParcelable(ContentsResult.class.getClassLoader());
            // read in the same order as writeToParcel writes
            this.props = in.readParcelable(Props.class.getClassLoader());
            this.searchedQuery = in.readString();
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public static class PersonsResult implements Parcelable {

            /**
             * total travels as its own int and is not computed from list here, so it can differ
             * from list.size().
             */
            private int total;
            private ArrayList<Person.Data.Model> list;

            public ArrayList<Person.Data.Model> getList() {
                return list;
            }

            public int getTotal() {
                return total;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.total);
                dest.writeTypedList(this.list);
            }

            private PersonsResult(Parcel in) {
                this.total = in.readInt();
                // The CREATOR of Person.Data.Model rebuilds each element; a list that was written
                // as null is read back as null.
                this.list = in.createTypedArrayList(Person.Data.Model.CREATOR);
            }

            public static final Creator<PersonsResult> CREATOR = new Creator<PersonsResult>() {
                @Override
                public PersonsResult createFromParcel(Parcel source) {
                    return new PersonsResult(source);
                }

                @Override
                public PersonsResult[] newArray(int size) {
                    return new PersonsResult[size];
                }
            };
        }
    }
}
