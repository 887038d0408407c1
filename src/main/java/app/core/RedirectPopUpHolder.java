/*
 * A lazily created singleton that keeps one pop-up item in memory; each set replaces it, and
 * setting null clears it.
 */
package app.core;

import com.ixrerel.blu.android.retrofitagw.model.AgwRedirectPopUpItem;

/**
 * The payment-redirect pop-up (the first item of the config's paymentRedirectPopupId pop-up),
 * kept from start-up for the payment flow.
 */
public class RedirectPopUpHolder {
    private static RedirectPopUpHolder instance;

    private AgwRedirectPopUpItem redirectPopUpItem;

    private RedirectPopUpHolder() {
    }

    /**
     * Synchronized lazy creation, so every caller shares the one stored item.
     */
    public static synchronized RedirectPopUpHolder getInstance() {
        if (instance == null) {
            instance = new RedirectPopUpHolder();
        }
        return instance;
    }

    public void setRedirectPopUpItem(AgwRedirectPopUpItem redirectPopUpItem) {
        this.redirectPopUpItem = redirectPopUpItem;
    }
}
