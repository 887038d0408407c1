/*
 * Holds the texts, image ids, URLs and closed flag for the app-closed screen, and lets them pass
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order: title, description, background id, the flag as one
 * byte, then the rest. Adding a field therefore means changing both at the same position. The
 * platform rebuilds instances through CREATOR, and the getters only read the fields.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppClosedSettings implements Parcelable
{
    private boolean isAppClosed;
    private String appClosedTitle;
    private String appClosedDescription;
    private String appClosedBackgroundImageId;
    private String appClosedLogoImageId;
    private String appClosedDownloadUrl;
    private String appClosedHelpCenterUrl;
    private String appClosedLoggedInDescription;
    private String appClosedGuestDescription;
    private String appClosedDownloadButtonText;
    private String questionsVisitText;
    private String helpCenterText;

    /**
     * Leaves every string null and the flag false.
     */
    public AppClosedSettings()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later field
     * into the wrong one. The flag is read from a single byte, with any non-zero value meaning
     * true.
     */
    private AppClosedSettings(Parcel in)
    {
        appClosedTitle = in.readString();
        appClosedDescription = in.readString();
        appClosedBackgroundImageId = in.readString();
        isAppClosed = in.readByte() != 0;
        appClosedLogoImageId = in.readString();
        appClosedDownloadUrl = in.readString();
        appClosedHelpCenterUrl = in.readString();
        appClosedLoggedInDescription = in.readString();
        appClosedGuestDescription = in.readString();
        appClosedDownloadButtonText = in.readString();
        questionsVisitText = in.readString();
        helpCenterText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(appClosedTitle);
        out.writeString(appClosedDescription);
        out.writeString(appClosedBackgroundImageId);
        // A Parcel boolean is stored here as byte 1 or 0 at the fourth position, matching the
        // constructor's readByte.
        out.writeByte((byte) (isAppClosed ? 1 : 0));
        out.writeString(appClosedLogoImageId);
        out.writeString(appClosedDownloadUrl);
        out.writeString(appClosedHelpCenterUrl);
        out.writeString(appClosedLoggedInDescription);
        out.writeString(appClosedGuestDescription);
        out.writeString(appClosedDownloadButtonText);
        out.writeString(questionsVisitText);
        out.writeString(helpCenterText);
    }

    /**
     * Parcelable requires a static field named CREATOR, which Parcel uses to rebuild single
     * instances and arrays of this class.
     */
    public static final Creator<AppClosedSettings> CREATOR = new Creator<AppClosedSettings>()
    {
        @Override
        public AppClosedSettings createFromParcel(Parcel in)
        {
            return new AppClosedSettings(in);
        }

        @Override
        public AppClosedSettings[] newArray(int size)
        {
            return new AppClosedSettings[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public String getAppClosedBackgroundImageId()
    {
        return appClosedBackgroundImageId;
    }

    public String getAppClosedDescription()
    {
        return appClosedDescription;
    }

    public String getAppClosedDownloadButtonText()
    {
        return appClosedDownloadButtonText;
    }

    public String getAppClosedDownloadUrl()
    {
        return appClosedDownloadUrl;
    }

    public String getAppClosedGuestDescription()
    {
        return appClosedGuestDescription;
    }

    public String getAppClosedHelpCenterUrl()
    {
        return appClosedHelpCenterUrl;
    }

    public String getAppClosedLoggedInDescription()
    {
        return appClosedLoggedInDescription;
    }

    public String getAppClosedLogoImageId()
    {
        return appClosedLogoImageId;
    }

    public String getAppClosedTitle()
    {
        return appClosedTitle;
    }

    public String getHelpCenterText()
    {
        return helpCenterText;
    }

    public String getQuestionsVisitText()
    {
        return questionsVisitText;
    }

    public boolean isAppClosed()
    {
        return isAppClosed;
    }
}
