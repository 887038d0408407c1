/*
 * Reports an onboarding action to "content-onboarding", together with the shared base fields
 * current at build time.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class ContentOnboarding extends Base {

    private static final String URL_CONTENT_ONBOARDING = "content-onboarding";

    @SerializedName("ac")
    @Required
    private String action;

    public static class Builder {

        String action;
        String screenName;

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * The screen name stored in the builder is never read by the constructor. It reaches the
         * event only through the rebuilt shared base, so setScreenName must be called before
         * build().
         */
        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            // rebuilding the base stores the new screen name as the shared base
            LorraViaStats.getInstance().getBase().uponBase().setScreenName(screenName).build();
            return this;
        }


        public ContentOnboarding build() {
            return new ContentOnboarding(this);
        }

    }



    /**
     * Copies the shared base at this moment, so a screen name set earlier on the builder is
     * already included. The constructor is private, so Builder.build() is the only way in.
     */
    private ContentOnboarding(Builder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (builder != null) {
            this.action = builder.action;
        }
    }


    public void sendContentOnboarding() {

        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_CONTENT_ONBOARDING, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }
}
