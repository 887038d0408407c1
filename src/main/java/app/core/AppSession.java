/*
 * A stateless singleton facade: every getter and setter forwards straight to AppPreferences.
 * Values therefore survive restarts and are shared with every other reader of that store.
 */
package app.core;

import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.User;

/**
 * The session view of the older app generation: the user, the app config and the pending payment
 * of its payment screens. It holds nothing itself; every value lives in AppPreferences, the store
 * of that generation.
 */
public class AppSession {
    private static AppSession instance;

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public User getUser() {
        // Never null, because AppPreferences returns an empty user when none is stored.
        return AppPreferences.getInstance().getUser();
    }

    public AppConfig getAppConfig() {
        return AppPreferences.getInstance().getAppConfig();
    }

    public void setPaymentStartDate(long paymentStartDate) {
        // Written through to preferences at once; resetIfUserChanged clears it when another user
        // signs in.
        AppPreferences.getInstance().setPaymentStartDate(paymentStartDate);
    }

    public void setPaymentCounter(int paymentCounter) {
        AppPreferences.getInstance().setPaymentCounter(paymentCounter);
    }
}
