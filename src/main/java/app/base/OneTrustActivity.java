/*
 * Adds OneTrust consent handling on top of BaseActivity. After the base onCreate it starts the
 * headless OneTrust SDK unless the session disables it, and it always registers a non-exported
 * receiver for "OTConsentUpdated". On each broadcast, every configured category gets its SDK
 * consent status applied through ConsentHandler, and then the session is told that consent
 * changed. The receiver is unregistered in onDestroy.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ConsentHandler;

import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.OneTrustCategory;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.Objects;

import managers.SessionManager2;

public abstract class OneTrustActivity extends BaseActivity {

    private final SessionManager2 session = SessionManager2.getInstance();
    /**
     * Captured when the activity object is built, before onCreate. It keeps the config as it was
     * then, while the receiver and the null check read getConfig afresh.
     */
    private final AppConfig appConfig = session.getConfig();
    private OTPublishersHeadlessSDK oneTrustSdk;
    private BroadcastReceiver consentReceiver;

    private void registerConsentReceiver() {
        consentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("BroadcastService", "Intent name: " + intent.getAction());
                // Each category's name is used as the OneTrust group id to look up its consent
                // status.
                for (OneTrustCategory category : SessionManager2.getInstance().getConfig().getOneTrustConfig().getCategories()) {
                    ConsentHandler.applyConsent(category, oneTrustSdk.getConsentStatusForGroupId(category.getCategoryName()));
                }
                SessionManager2.getInstance().onConsentUpdated();
            }
        };

        IntentFilter iFilter = new IntentFilter("OTConsentUpdated");
        registerReceiverCompat(this, consentReceiver, iFilter, false);
    }

    private void startOneTrustSdk() {
        oneTrustSdk = new OTPublishersHeadlessSDK(this);

        String domainUrl = null, domainId = null;
        if (SessionManager2.getInstance().getConfig().getOneTrustConfig() != null) {
            domainUrl = appConfig.getOneTrustConfig().getOneTrustDomainUrl();
            domainId = appConfig.getOneTrustConfig().getOneTrustDomainId();
        }
        if (domainUrl != null && domainId != null) {
            // A region equal to "mena" selects Arabic; any other region, null included, selects
            // Turkish.
            String languageCode = Objects.equals(session.getClientInfo().getRegion(), "mena") ? "Arabic" : "Turkish";
            oneTrustSdk.startSDK(domainUrl, domainId, languageCode, null, new OTCallback() {
                @Override
                public void onSuccess(@NonNull OTResponse otResponse) {
                    // The consent UI is set up only after the SDK has loaded its data
                    // successfully; a failure is only logged.
                    oneTrustSdk.setupUI(OneTrustActivity.this, 0);
                }

                @Override
                public void onFailure(@NonNull OTResponse otResponse) {
                    Log.e("OneTrust", otResponse.getResponseMessage());
                }
            });
        } else {
            Log.e("OneTrust", "OneTrust domainUrl or domainId is null");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionManager2.getInstance().isOneTrustDisabled()) {
            startOneTrustSdk();
        }
        // Registered even when OneTrust is disabled, so onDestroy always has a receiver to
        // unregister.
        registerConsentReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(consentReceiver);
    }
}
