/*
 * Person is an empty outer class, and its Data holds the person Model and the Props. Model can
 * travel in a Parcel: writeToParcel and the private Parcel constructor handle id, title and
 * contents in the same order, and CREATOR calls that constructor.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A cast or crew member and the contents they appear in, as answered by the config host's person
 * request: Data holds the person (model) and the analysis props for launches from the list.
 */
public class Person {

    /**
     * Has no setters, so its fields are filled only by deserialization and stay null otherwise.
     */
    public static class Data {

        private Model model;
        private Props props;

        public Model getModel() {
            return model;
        }

        public Props getProps() {
            return props;
        }

        /**
         * The person: id, name and the contents list. Search results carry it in their persons
         * list, so it is parcelable.
         */
        public static class Model implements Parcelable {

            @SerializedName("Id")
            private String id;

            @SerializedName("Title")
            private String title;

            private ContentsResult contents;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public ContentsResult getContents() {
                return contents;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Same order as the Parcel constructor.
                dest.writeString(id);
                dest.writeString(title);
                // writeParcelable also writes the class name, which lets readParcelable rebuild
                // the right type or return null for a null value.
                dest.writeParcelable(contents, flags);
            }

            /**
             * Private, so new instances come only from CREATOR or from deserialization.
             */
            private Model(Parcel in) {
                id = in.readString();
                title = in.readString();
                // Passing ContentsResult's class loader lets the unparceling find that class when
                // the default loader would not.
                contents = in.readParcelable(ContentsResult.class.getClassLoader());
            }

            /**
             * The Parcelable contract requires a public static field named CREATOR; Model's
             * CREATOR also covers arrays through newArray.
             */
            public static final Creator<Model> CREATOR = new Creator<Model>() {
                @Override
                public Model createFromParcel(Parcel in) {
                    return new Model(in);
                }

                @Override
                public Model[] newArray(int size) {
                    return new Model[size];
                }
            };
        }
    }
}
