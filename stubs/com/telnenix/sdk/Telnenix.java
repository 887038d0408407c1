/*
 * Stand-in for the push SDK core's entry point (com.telnenix.sdk.Telnenix; the SDK is not served by
 * Maven Central). A small working SDK without a network: init stores the integration keys, and the
 * device's subscription (contact key, user permission, tags, a per-install device id) is kept in
 * memory and in SharedPreferences "telnenix_sdk" as JSON. Nothing is registered with a push server,
 * so no push arrives unless something sends the receiver a broadcast.
 */
package com.telnenix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnenix.sdk.domain.configuration.model.SdkParameters;
import com.telnenix.sdk.domain.subscription.model.Subscription;
import com.telnenix.sdk.domain.tag.model.TagItem;
import com.telnenix.sdk.util.GsonHolder;
import com.telnenix.sdk.util.TelnenixLogger;

import java.util.List;
import java.util.UUID;

public final class Telnenix {
    public static final Telnenix INSTANCE = new Telnenix();

    private static final String PREFS = "telnenix_sdk";
    private static final String KEY_SUBSCRIPTION = "subscription";

    private Context context;
    private SdkParameters parameters;
    private String huaweiKey;
    private boolean testMode;
    private Subscription subscription;

    private Telnenix() {
    }

    /**
     * Starts the SDK with the Firebase and Huawei integration keys. Without parameters, the
     * Firebase key is the application id. Loads the saved subscription, or makes a new one.
     */
    public synchronized void init(Context context, String firebaseKey, String huaweiKey,
                                  SdkParameters parameters, boolean testMode) {
        this.context = context.getApplicationContext();
        this.parameters = parameters != null ? parameters : new SdkParameters(firebaseKey);
        this.huaweiKey = huaweiKey;
        this.testMode = testMode;
        Subscription saved = load();
        Subscription current = saved != null ? saved : new Subscription(UUID.randomUUID().toString());
        if (subscription != null) {
            // Calls made before init are kept.
            current.setContactKey(subscription.getContactKey());
            current.setPermission(subscription.getPermission());
            current.getTags().putAll(subscription.getTags());
        }
        current.setAppKey(this.parameters.getAppId());
        subscription = current;
        save();
    }

    public void setLogStatus(boolean enabled) {
        TelnenixLogger.setEnabled(enabled);
    }

    /** Adds the tags to the subscription; a tag replaces an earlier one with the same key. */
    public synchronized void setTags(List<TagItem> tags, Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        for (TagItem tag : tags) {
            subscription().getTags().put(tag.getKey(), tag.getValue());
        }
        save();
    }

    /** Null clears the contact key, so the device is addressed by its device id alone. */
    public synchronized void setContactKey(String contactKey) {
        subscription().setContactKey(contactKey);
        save();
    }

    /** Whether the user allows push messages (consent). */
    public synchronized void setUserPermission(boolean permission) {
        subscription().setPermission(permission);
        save();
    }

    private Subscription subscription() {
        if (subscription == null) {
            Subscription saved = load();
            subscription = saved != null ? saved : new Subscription(UUID.randomUUID().toString());
        }
        return subscription;
    }

    private Subscription load() {
        if (context == null) {
            return null;
        }
        String json = prefs().getString(KEY_SUBSCRIPTION, null);
        if (json == null) {
            return null;
        }
        try {
            return GsonHolder.gson.fromJson(json, Subscription.class);
        } catch (RuntimeException e) {
            TelnenixLogger.error("Saved subscription unreadable: " + e.getMessage());
            return null;
        }
    }

    private void save() {
        if (context != null && subscription != null) {
            prefs().edit().putString(KEY_SUBSCRIPTION, GsonHolder.gson.toJson(subscription)).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
