/*
 * Carries the reply to a participate call: a status, the chosen alternative, the experiment, a
 * client id and a message, each readable through a getter but with no setter. In this code the
 * fields get values only when a ParticipateResponse is rebuilt from a Parcel; the public
 * no-argument constructor leaves them all null. The nested Experiment and Alternative each wrap a
 * single name and are parceled inside the outer object through their own CREATORs.
 */
package com.ixrerel.blu.android.sixpack.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ParticipateResponse implements Parcelable {

    private String status;
    private Alternative alternative;
    private Experiment experiment;
    private String client_id;
    private String message;

    public String getStatus() {
        return status;
    }

    public Alternative getAlternative() {
        return alternative;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // writeParcelable records the nested object's class name before its data so that
        // readParcelable can later find its CREATOR; a null alternative or experiment is written
        // as null and comes back as null.
        dest.writeParcelable(this.alternative, flags);
        dest.writeParcelable(this.experiment, flags);
        dest.writeString(this.client_id);
        dest.writeString(this.message);
    }

    public ParticipateResponse() {
    }

    /**
     * Reads the five values in exactly the order writeToParcel writes them. The class loaders
     * passed in let readParcelable resolve the nested classes when it rebuilds them.
     */
    private ParticipateResponse(Parcel in) {
        this.status = in.readString();
        this.alternative = in.readParcelable(Alternative.class.getClassLoader());
        this.experiment = in.readParcelable(Experiment.class.getClassLoader());
        this.client_id = in.readString();
        this.message = in.readString();
    }

    public static final Creator<ParticipateResponse> CREATOR = new Creator<ParticipateResponse>() {
        @Override
        public ParticipateResponse createFromParcel(Parcel source) {
            return new ParticipateResponse(source);
        }

        @Override
        public ParticipateResponse[] newArray(int size) {
            return new ParticipateResponse[size];
        }
    };


    /**
     * Parcels as a single string holding the experiment's name, so any new field must be added to
     * both writeToParcel and the Parcel constructor in the same position.
     */
    public static class Experiment implements Parcelable {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Experiment() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
        }

        private Experiment(Parcel in) {
            this.name = in.readString();
        }

        public static final Creator<Experiment> CREATOR = new Creator<Experiment>() {
            @Override
            public Experiment createFromParcel(Parcel source) {
                return new Experiment(source);
            }

            @Override
            public Experiment[] newArray(int size) {
                return new Experiment[size];
            }
        };
    }


    /**
     * Same one-string layout as Experiment, holding the name of the alternative chosen for this
     * participation.
     */
    public static class Alternative implements Parcelable {
        private String name;

        public String getName() {
            return name;
        }



        public Alternative() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
        }

        private Alternative(Parcel in) {
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Alternative> CREATOR = new Creator<Alternative>() {
            @Override
            public Alternative createFromParcel(Parcel source) {
                return new Alternative(source);
            }

            @Override
            public Alternative[] newArray(int size) {
                return new Alternative[size];
            }
        };
    }

}
