/*
 * Describes one experiment: its name, candidate alternatives, optional forced alternative, traffic
 * fraction and an active flag. Gson maps it to JSON using the names given in the annotations. It
 * can also be passed between Android components as a Parcelable. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.brivolor.sixpack.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Experiment implements Parcelable {

    @SerializedName("alternative")
    private ArrayList<Alternative> alternatives;
    @SerializedName("name")
    private String name;
    @SerializedName("force")
    private Alternative force;
    @SerializedName("ratio")
    private float trafficFraction;
    @SerializedName("active")
    private boolean active;

    public Experiment() {
    }

    public Experiment(final String name, final ArrayList<Alternative> alternatives, final Alternative force, final float trafficFraction) {
        this.name = name;
        this.alternatives = alternatives;
        this.force = force;
        this.trafficFraction = trafficFraction;
    }

    /**
     * The read order name, list, force, fraction, active byte must match writeToParcel, or the
     * fields are read from the wrong positions.
     */
    private Experiment(Parcel parcel) {
        name = parcel.readString();
        alternatives = new ArrayList<>();
        parcel.readList(alternatives, Alternative.class.getClassLoader());
        force = parcel.readParcelable(Alternative.class.getClassLoader());
        trafficFraction = parcel.readFloat();
        // The boolean travels as a byte, 1 for true and 0 for false, since it is written with
        // writeByte.
        active = parcel.readByte() != 0;
    }


    public static final Creator<Experiment> CREATOR = new Creator<Experiment>() {
        @Override
        public Experiment createFromParcel(Parcel in) {
            return new Experiment(in);
        }

        @Override
        public Experiment[] newArray(int size) {
            return new Experiment[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made through it change this experiment.
     */
    public List<Alternative> getAlternatives() {
        return alternatives;
    }

    public Alternative getForce() {
        return force;
    }

    public String getName() {
        return name;
    }

    public float getTrafficFraction() {
        return trafficFraction;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns false when no alternative is forced; otherwise the forced alternative's name must
     * equal the argument exactly, case included.
     */
    public boolean isForceEqual(String alternativeName) {

        return getForce() != null && getForce().getName().equals(alternativeName);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeList(alternatives);
        parcel.writeParcelable(force, i);
        parcel.writeFloat(trafficFraction);
        parcel.writeByte((byte) (active ? 1 : 0));
    }
}
