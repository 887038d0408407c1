/*
 * Reports a screen view to the pageview endpoint, with a title and an optional referrer added to
 * the shared Base fields. Setting the screen name on the builder also rebuilds the shared Base
 * with that name. The view sent afterwards therefore carries the same name under both the sn and
 * ti keys.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class PageView extends Base {
    private static final String URL_PAGE_VIEW = "pageview";

    /**
     * Hides Base's own screenName. Gson writes both fields, this one under ti and Base's under sn,
     * which works only because the keys differ.
     */
    @SerializedName("ti")
    private String screenName;

    @SerializedName("re")
    private String referrerUrl;

    PageView(PageViewBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (builder != null) {
            screenName = builder.screenName;
            referrerUrl = builder.referrerUrl;
        }
    }

    public void sendPageView() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            statsConnection.execute(URL_PAGE_VIEW, new Gson().toJson(this), PageView.class.getSimpleName());
        }
    }

    public PageViewBuilder uponPageView() {
        return new PageViewBuilder().
                setScreenName(screenName).
                setReferrerUrl(referrerUrl);
    }

    public static class PageViewBuilder {
        private String screenName;
        private String referrerUrl;

        public PageView build() {
            return new PageView(this);
        }

        public PageViewBuilder setReferrerUrl(String referrerUrl) {
            this.referrerUrl = referrerUrl;
            return this;
        }

        public PageViewBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            // Must run before build, because the PageView constructor copies the shared Base at
            // that moment; setScreenName("Home").build() sends Home as both sn and ti.
            LorraViaStats.getInstance().getBase().uponBase().setScreenName(screenName).build();
            return this;
        }
    }
}
