/*
 * Splits the landing page into the parts the app reads later and keeps them in one lazily created
 * singleton. requestLandingPage starts the gateway call with the landing page id from the
 * session's config. The fetched page must then be handed to populateControls, which builds the
 * item list and the specification map and replaces all three fields. Until that happens,
 * hasControls is false and getControl returns null.
 */
package app.core;

import android.text.TextUtils;

import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.api.AgwApi;
import managers.SessionManager2;

/**
 * Holds the landing page (the config's landingPageId) fetched at start-up: its landing items and
 * its subscription specifications, which the payment screens read by payment type and period,
 * e.g. getControl("creditCardmonthly") for the monthly credit-card plan with its coupon code and
 * campaign texts. A region switch clears it (App.restartToActivity).
 */
public class LandingPageManager {
    private static final String LANDING_PAGE_ITEM = "LandingPageItem";
    private static final String SUBSCRIPTION_SPECIFICATION = "SubscriptionSpecification";

    private static LandingPageManager instance;

    private ArrayList<Page.Data.Model.Control> controls;
    private ArrayList<Page.Data.Model.Control> landingPageItems;

    /**
     * Subscription specifications by payment type + payment period.
     */
    private Map<String, Page.Data.Model.Control> controlMap;

    private LandingPageManager() {
    }

    public static synchronized LandingPageManager getInstance() {
        if (instance == null) {
            instance = new LandingPageManager();
        }
        return instance;
    }

    public void requestLandingPage(BaseCallbackAgw<Page> callback) {
        AgwApi.getLandingPage(SessionManager2.getInstance().getConfig().getLandingPageId(), callback);
    }

    /**
     * Keeps the page's controls, its landing items and its subscription specifications by key.
     */
    public void populateControls(Page page) {
        // If the page, its data or its model is missing, the list stays null. The fields are then
        // reset to a null control list with an empty item list and map, not left as they were.
        ArrayList<Page.Data.Model.Control> pageControls = null;
        if (page != null && page.getData() != null && page.getData().getModel() != null) {
            pageControls = page.getData().getModel().getControls();
        }
        ArrayList<Page.Data.Model.Control> items = new ArrayList<>();
        Map<String, Page.Data.Model.Control> map = new LinkedHashMap<>();
        if (pageControls != null) {
            for (Page.Data.Model.Control control : pageControls) {
                if (LANDING_PAGE_ITEM.equals(control.getIxName())) {
                    items.add(control);
                } else if (SUBSCRIPTION_SPECIFICATION.equals(control.getIxName())) {
                    // The key is the type followed by the period with no separator, e.g. type
                    // creditCard and period monthly give creditCardmonthly. A later specification
                    // with the same key replaces the earlier value, but the LinkedHashMap keeps
                    // the key's first position.
                    map.put(keyOf(control.getPaymentType(), control.getPaymentPeriod()), control);
                }
            }
        }
        // All three fields are replaced together, even when the page had no controls, so old
        // specifications never outlive a new page.
        setControls(pageControls);
        setLandingPageItems(items);
        setControlMap(map);
    }

    public boolean hasControls() {
        return controls != null && !controls.isEmpty();
    }

    /**
     * The subscription specification for a payment type + period key such as "creditCardmonthly"
     * or "mobilemonthly"; null when the page has none.
     */
    public Page.Data.Model.Control getControl(String key) {
        return controlMap == null ? null : controlMap.get(key);
    }

    public void setControls(ArrayList<Page.Data.Model.Control> controls) {
        this.controls = controls;
    }

    public void setLandingPageItems(ArrayList<Page.Data.Model.Control> landingPageItems) {
        this.landingPageItems = landingPageItems;
    }

    public void setControlMap(Map<String, Page.Data.Model.Control> controlMap) {
        this.controlMap = controlMap;
    }

    private static String keyOf(String paymentType, String paymentPeriod) {
        // A null or empty part adds nothing, so a specification without a period is keyed by its
        // type alone, and any two specifications lacking both parts share the same key.
        return (TextUtils.isEmpty(paymentType) ? "" : paymentType) + (TextUtils.isEmpty(paymentPeriod) ? "" : paymentPeriod);
    }
}
