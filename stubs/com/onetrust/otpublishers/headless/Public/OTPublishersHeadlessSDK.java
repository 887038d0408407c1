/*
 * Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless.Public), which Maven
 * Central does not serve. The real SDK downloads the banner texts and the consent groups from the
 * publisher's OneTrust domain; this host has no such service, so the stand-in keeps one choice for
 * all groups on the device: its banner offers "Accept all" or "Reject all", stores the answer and
 * broadcasts "OTConsentUpdated" as the SDK does. Until then every group answers -1 (not decided).
 */
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public class OTPublishersHeadlessSDK {
    /** Consent status of a group for which the user has not decided. */
    private static final int CONSENT_UNKNOWN = -1;
    private static final String KEY_CONSENT = "consent";

    private final Context context;
    private final SharedPreferences store;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        this.store = this.context.getSharedPreferences("onetrust-stand-in", Context.MODE_PRIVATE);
    }

    /**
     * Reports on the main thread whether the domain can be used: both its URL and id must be given.
     * The params argument (SDK parameters, unused by the app) is not read.
     */
    public void startSDK(String domainUrl, String domainId, String language, Object params,
                         OTCallback callback) {
        // No network call is made, unlike OneTrust, which downloads the domain's consent data;
        // success depends only on the URL and id being non-empty.
        final boolean ready = !TextUtils.isEmpty(domainUrl) && !TextUtils.isEmpty(domainId);
        final OTResponse response = new OTResponse(ready
                ? "Consent data for " + domainId + " (" + language + ") ready"
                : "No OneTrust domain URL or id given");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        });
    }

    /** Shows the consent banner over the activity while the user has not chosen yet. */
    public void setupUI(FragmentActivity activity, int uiType) {
        // uiType is ignored, and this plain dialog replaces OneTrust's own banner.
        if (store.contains(KEY_CONSENT) || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("We use cookies and similar SDKs for analytics, marketing and notifications.")
                .setPositiveButton("Accept all", (dialog, which) -> saveConsent(1))
                .setNegativeButton("Reject all", (dialog, which) -> saveConsent(0))
                .setCancelable(false)
                .show();
    }

    private void saveConsent(int status) {
        store.edit().putInt(KEY_CONSENT, status).apply();
        context.sendBroadcast(new Intent("OTConsentUpdated").setPackage(context.getPackageName()));
    }

    public int getConsentStatusForGroupId(String groupId) {
        // groupId is ignored, so every group gets the one stored answer, while OneTrust keeps a
        // status for each group.
        return store.getInt(KEY_CONSENT, CONSENT_UNKNOWN);
    }
}
