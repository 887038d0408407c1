/*
 * Reports that a headline was shown in a given test variation, posting the title and variation
 * ("ti" and "tvr") with the shared base fields to "headline-impression". The constructor is
 * private, so instances come only from Builder.build().
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class HeadlineImpression extends Base {

    private static final String URL_HEADLINE_IMPRESSION = "headline-impression";


    @SerializedName("ti")
    @Required
    private String contentTitle;

    @SerializedName("tvr")
    @Required
    private String testVariation;


    public static class Builder {

        String contentTitle;
        String testVariation;


        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setTestVariation(String testVariation) {
            this.testVariation = testVariation;
            return this;
        }

        public HeadlineImpression build() {
            return new HeadlineImpression(this);
        }
    }



    /**
     * Copies the shared base at build time, so screen or item changes made after build() do not
     * appear in this event.
     */
    private HeadlineImpression(Builder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (builder != null) {
            this.contentTitle = builder.contentTitle;
            this.testVariation = builder.testVariation;
        }
    }


    /**
     * The JSON holds every non-null Base field plus the two headline fields. Whether it is posted
     * depends on ModelValidator.validate().
     */
    public void sendHeadlineImpression() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_HEADLINE_IMPRESSION, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }
}
