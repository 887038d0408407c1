/*
 * Stand-in for the OneTrust consent SDK (com.onetrust.otpublishers.headless.Public), which Maven
 * Central does not serve. The real SDK downloads the consent banner and categories from the
 * publisher's OneTrust domain; this host has no such service, so starting reports a failure and
 * no consent is ever recorded (every group answers -1, "no consent given or refused yet").
 */
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public class OTPublishersHeadlessSDK {
    /** Consent status of a group for which the user has not decided. */
    private static final int CONSENT_UNKNOWN = -1;

    private final Context context;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reports on the main thread that the consent data for the domain could not be loaded. The
     * params argument (SDK parameters, unused by the app) is not read.
     */
    public void startSDK(String domainUrl, String domainId, String language, Object params,
                         OTCallback callback) {
        final OTResponse response = new OTResponse(
                "OneTrust consent data for " + domainUrl + "/" + domainId + " (" + language
                        + ") is not available: this build has no OneTrust service");
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(response));
    }

    /** Would show the consent banner; the stand-in has none to show. */
    public void setupUI(FragmentActivity activity, int uiType) {
    }

    public int getConsentStatusForGroupId(String groupId) {
        return CONSENT_UNKNOWN;
    }
}
