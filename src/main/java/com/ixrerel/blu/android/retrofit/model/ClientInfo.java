/*
 * Describes the client as a BaseResponse subclass: version, IP, platform, two country codes,
 * region, language, environment, and a nested Agent with platform, browser and version strings.
 * region starts as an empty string and has the only setter in this class. ServiceBuilder's
 * intercept appends a getRegion value from the session's client info as a query parameter.
 * Parceling writes BaseResponse's fields through super first and then these fields in declaration
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

public class ClientInfo extends BaseResponse {

    public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {

        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    private int version;
    private String ip;
    private String platform;
    private String country;
    private String country3;
    /**
     * Empty rather than null in instances built without a parcel. The Parcel constructor
     * overwrites it, and a null written there reads back as null.
     */
    private String region = "";
    private String lang;
    private String env;
    private Agent agent;

    public ClientInfo() {
    }

    private ClientInfo(Parcel in) {
        // Must come first, to consume BaseResponse's part of the parcel before this class's own
        // fields.
        super(in);
        version = in.readInt();
        ip = in.readString();
        platform = in.readString();
        country = in.readString();
        country3 = in.readString();
        region = in.readString();
        lang = in.readString();
        env = in.readString();
        // Agent's class loader lets the parcel resolve the nested class; a null agent reads back
        // as null.
        agent = in.readParcelable(Agent.class.getClassLoader());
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
        // The parent's fields are written first, matching the super(in) call that starts the
        // Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeInt(version);
        out.writeString(ip);
        out.writeString(platform);
        out.writeString(country);
        out.writeString(country3);
        out.writeString(region);
        out.writeString(lang);
        out.writeString(env);
        // flags pass through to Agent.writeToParcel.
        out.writeParcelable(agent, flags);
    }

    public Agent getAgent() {
        return agent;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry3() {
        return country3;
    }

    public String getEnv() {
        return env;
    }

    public String getIp() {
        return ip;
    }

    public String getLang() {
        return lang;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegion() {
        return region;
    }

    /**
     * The only mutator in this class; every other field keeps the value it got from the parcel or
     * from deserialization.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public int getVersion() {
        return version;
    }


    /**
     * Nested Parcelable for agent details: platform, browser and version strings, parceled in that
     * order. Its only constructor is private and reads a parcel.
     */
    public static class Agent implements Parcelable {

        public static final Parcelable.Creator<Agent> CREATOR = new Parcelable.Creator<Agent>() {

            @Override
            public Agent createFromParcel(Parcel in) {
                return new Agent(in);
            }

            @Override
            public Agent[] newArray(int size) {
                return new Agent[size];
            }
        };

        private String platform;
        private String browser;
        private String version;

        /**
         * Three strings, read in the order writeToParcel writes them.
         */
        private Agent(Parcel in) {
            platform = in.readString();
            browser = in.readString();
            version = in.readString();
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
            out.writeString(platform);
            out.writeString(browser);
            out.writeString(version);
        }

        public String getBrowser() {
            return browser;
        }

        public String getPlatform() {
            return platform;
        }

        public String getVersion() {
            return version;
        }
    }
}
