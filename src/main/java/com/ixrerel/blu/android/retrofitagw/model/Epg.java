/*
 * Holds one Epg entry that Gson fills from the annotated JSON keys, with its programs, media,
 * images and blackout dates. Schedule data is read through getDays, which groups the flat programs
 * list by a day key on every call. Playback details come from getSource, isDrm and isDvr, which
 * all read the last Media entry. Image ids come from either end of the images list. The Parcel
 * form keeps only id, title, now and programs, so an Epg rebuilt from a Parcel has no media,
 * images, url or blackout dates.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.BlackoutDate;
import com.ixrerel.blu.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class Epg implements Parcelable {

    @SerializedName("channelId")
    private String channelId;
    @SerializedName("contentType")
    private String contentType;
    @SerializedName("description")
    private String description;
    @SerializedName("url")
    private String url;
    @SerializedName("free")
    private boolean free;
    @SerializedName("id")
    private String id;
    @SerializedName("path")
    private String path;
    @SerializedName("title")
    private String title;
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("programs")
    private List<Program> programs;
    @SerializedName("media")
    private List<Media> mediaList;
    @SerializedName("now")
    private Program now;
    @SerializedName("blackout_dates")
    private ArrayList<BlackoutDate> blackoutDates;

    private ArrayList<Day> days;

    /**
     * Uses the first image, while getImageId uses the last; an empty list throws
     * IndexOutOfBoundsException instead of returning null, and a null images list throws
     * NullPointerException.
     */
    public String getAlternateImageId() {
        return images.get(0).getId();
    }

    public ArrayList<BlackoutDate> getBlackoutDates() {
        return blackoutDates;
    }

    public String getContainerUrl() {
        return url;
    }

    /**
     * Builds a new list on each call. Programs are bucketed by the key DateUtils.formatIsoDay
     * returns for their start time, and the LinkedHashMap keeps buckets in the order each key is
     * first seen. For programs A, B and C, where A and C share key X and B has key Y, the result
     * is Day X with [A, C] followed by Day Y with [B]. Day order therefore follows program order,
     * and containerDay on each Program is not set here. A null programs list throws
     * NullPointerException.
     */
    public ArrayList<Day> getDays() {
        Map<String, ArrayList<Program>> map = new LinkedHashMap<>();

        for (Program program : programs) {
            String date = DateUtils.formatIsoDay(program.getStartTime());

            // A missing key means this is the first program for that day, so a new list is created
            // and stored in the map before the program is added.
            ArrayList<Program> programList = map.get(date);
            if (programList == null) {
                programList = new ArrayList<>();
                map.put(date, programList);
            }
            programList.add(program);
        }

        // Each map entry becomes one Day that shares the same Program list instance that was built
        // above.
        ArrayList<Day> list = new ArrayList<>();
        for (Map.Entry<String, ArrayList<Program>> entry : map.entrySet()) {
            Day d = new Day();
            d.setDate(entry.getKey());
            d.setPrograms(entry.getValue());
            list.add(d);
        }

        return list;
    }

    public String getId() {
        return id;
    }

    public Program getNow() {
        return now;
    }

    public String getTitle() {
        return title;
    }

    public void setBlackoutDates(ArrayList<BlackoutDate> blackoutDates) {
        this.blackoutDates = blackoutDates;
    }

    public void setNow(Program now) {
        this.now = now;
    }

    /**
     * Takes the last image, unlike getAlternateImageId. For example, three images give the id at
     * index 2, and an empty list gives null.
     */
    public String getImageId() {
        int size = images.size();

        if (size == 0) {
            return null;
        } else {
            return images.get(size - 1).getId();
        }
    }

    /**
     * getSource, isDrm and isDvr all read the last Media entry, so together they describe one
     * stream. An empty list gives null or false. A null mediaList, as on an Epg rebuilt from a
     * Parcel, throws NullPointerException.
     */
    public String getSource() {
        int size = mediaList.size();

        if (size == 0) {
            return null;
        } else {
            return mediaList.get(size - 1).getUrl();
        }
    }

    public boolean isDrm() {
        int size = mediaList.size();

        if (size == 0) {
            return false;
        } else {
            return mediaList.get(size - 1).isDrm();
        }
    }

    public boolean isDvr() {
        int size = mediaList.size();

        if (size == 0) {
            return false;
        } else {
            return mediaList.get(size - 1).isDvr();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, title, now and programs are written, in the order the private constructor reads
        // them. channelId, url, free, images, mediaList and blackoutDates come back null or false
        // after a round trip.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeParcelable(this.now, flags);
        dest.writeTypedList(this.programs);
    }

    private Epg(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.now = in.readParcelable(Program.class.getClassLoader());
        this.programs = in.createTypedArrayList(Program.CREATOR);
    }

    public static final Parcelable.Creator<Epg> CREATOR = new Parcelable.Creator<Epg>() {
        @Override
        public Epg createFromParcel(Parcel source) {
            return new Epg(source);
        }

        @Override
        public Epg[] newArray(int size) {
            return new Epg[size];
        }
    };

    /**
     * A single guide program. getDescription returns shortDescription, while the separate
     * description field is only carried through the Parcel. containerDay has a setter but is not
     * parcelled, so it is lost on a round trip.
     */
    public static class Program implements Parcelable {

        @SerializedName("name")
        private String name;
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("endTime")
        private String endTime;
        @SerializedName("duration")
        private int duration;
        @SerializedName("shortDescription")
        private String shortDescription;
        @SerializedName("longDescription")
        private String longDescription;

        private String description;

        private String containerDay;

        public String getContainerDay() {
            return containerDay;
        }

        public String getDescription() {
            return shortDescription;
        }

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setContainerDay(String containerDay) {
            this.containerDay = containerDay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order differs from the field declaration order, and the Parcel
            // constructor mirrors it line for line. endTime and longDescription are carried even
            // though no getter here exposes them.
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeString(this.shortDescription);
            dest.writeString(this.longDescription);
            dest.writeInt(this.duration);
        }

        private Program(Parcel in) {
            this.name = in.readString();
            this.description = in.readString();
            this.startTime = in.readString();
            this.endTime = in.readString();
            this.shortDescription = in.readString();
            this.longDescription = in.readString();
            this.duration = in.readInt();
        }

        public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
            @Override
            public Program createFromParcel(Parcel source) {
                return new Program(source);
            }

            @Override
            public Program[] newArray(int size) {
                return new Program[size];
            }
        };
    }

    /**
     * Pairs a day key with the programs that getDays grouped under it; instances come from getDays
     * or from a Parcel.
     */
    public static class Day implements Parcelable {

        private String date;

        private ArrayList<Program> programs;

        public Day() {
        }

        public String getDate() {
            return date;
        }

        public ArrayList<Program> getPrograms() {
            return programs;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPrograms(ArrayList<Program> programs) {
            this.programs = programs;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.date);
            // Each Program is written in place and re-created on read through Program.CREATOR, so
            // a Day rebuilt from a Parcel holds copies that do not share lists with its Epg.
            dest.writeTypedList(this.programs);
        }

        private Day(Parcel in) {
            this.date = in.readString();
            this.programs = in.createTypedArrayList(Program.CREATOR);
        }

        public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
            @Override
            public Day createFromParcel(Parcel source) {
                return new Day(source);
            }

            @Override
            public Day[] newArray(int size) {
                return new Day[size];
            }
        };
    }

    /**
     * One stream of an Epg. Gson fills every annotated field, but the Parcel form keeps only id,
     * contentType and url.
     */
    public static class Media implements Parcelable {

        @SerializedName("id")
        private String id;
        @SerializedName("drm")
        private boolean drm;
        @SerializedName("hevc")
        private boolean hevc;
        @SerializedName("contentType")
        private String contentType;
        @SerializedName("dvr")
        private boolean dvr;
        @SerializedName("url")
        private String url;

        public String getContentType() {
            return contentType;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public boolean isDrm() {
            return drm;
        }

        public boolean isDvr() {
            return dvr;
        }

        public boolean isHevc() {
            return hevc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // drm, hevc and dvr are not written, so on a Media rebuilt from a Parcel they read as
            // false.
            dest.writeString(this.id);
            dest.writeString(this.contentType);
            dest.writeString(this.url);
        }

        private Media(Parcel in) {
            this.id = in.readString();
            this.contentType = in.readString();
            this.url = in.readString();
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel source) {
                return new Media(source);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }
}
