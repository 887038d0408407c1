/*
 * Reports a screen view to "page-view" with the screen name (under "ti"), the referrer and the
 * push campaign. Setting the screen name also makes it the shared base's screen name, so this
 * event and every later one also report it under "sn".
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class PageView extends Base {

    private static final String URL_PAGE_VIEW = "page-view";


    /**
     * Separate from Base's screen name, which is serialized as "sn". Both get the same value when
     * the builder's setScreenName runs before build().
     */
    @SerializedName("ti")
    private String screenName;

    @SerializedName("re")
    private String referrerUrl;

    @SerializedName("pc")
    private String pushCampaign;

    public static class PageViewBuilder {

        private String screenName;
        private String referrerUrl;
        private String pushCampaign;

        public PageViewBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            // rebuilding the base stores the new screen name as the shared base
            LorraViaStats.getInstance().getBase().uponBase().setScreenName(screenName).build();
            return this;
        }

        public PageViewBuilder setReferrerUrl(String referrerUrl) {
            this.referrerUrl = referrerUrl;
            return this;
        }

        public PageViewBuilder setPushCampaign(String pushCampaign) {
            this.pushCampaign = pushCampaign;
            return this;
        }

        public PageView build() {
            return new PageView(this);
        }
    }


    /**
     * The shared base is read here, after the builder has already rebuilt it with the new screen
     * name.
     */
    PageView(PageViewBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.screenName = builder.screenName;
            this.referrerUrl = builder.referrerUrl;
            this.pushCampaign = builder.pushCampaign;
        }
    }

    /**
     * Posted only when ModelValidator.validate() returns true.
     */
    public void sendPageView() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_PAGE_VIEW, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * pushCampaign is not copied. Calling setScreenName here rebuilds the shared base again with
     * the same name.
     */
    public PageViewBuilder uponPageView() {
        return new PageViewBuilder().setScreenName(screenName).setReferrerUrl(referrerUrl);
    }
}
