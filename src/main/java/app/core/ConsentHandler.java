/*
 * Applies one consent category's decision to the app's tracking and messaging SDKs. applyConsent
 * turns the packed status into a yes/no flag and records it in SessionManager2 under the category
 * name. It then walks the category's SDK list and routes each known SDK name to a private setter
 * that enables or disables that SDK. Names not matched by the switch are ignored.
 */
package app.core;

import android.app.Application;
import android.text.TextUtils;

import managers.SessionManager2;

import com.adjust.sdk.Adjust;
import com.telnenix.sdk.Telnenix;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.OneTrustConsentStatusType;
import com.ixrerel.blu.android.retrofit.model.OneTrustCategory;
import com.ixrerel.blu.android.retrofit.model.OneTrustSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ConsentHandler {
    public static void applyConsent(OneTrustCategory category, int packedStatus) {
        // The packed int is reduced to one flag here, and every setter below receives that same
        // value.
        boolean isConsentGiven = OneTrustConsentStatusType.Companion.isConsentGiven(packedStatus);
        SessionManager2.getInstance().setCategoryConsent(category.getCategoryName(), isConsentGiven);
        for (OneTrustSdk oneTrustSdk : category.getSdkList()) {
            // Several names share one setter, so a category listing both Firebase Analytics and
            // Play Services Measurement switches analytics collection twice with the same flag.
            switch (oneTrustSdk.getSdkName()) {
                case "Firebase Analytics Android Sdk":
                case "Play Services Measurement SDK":
                case "Play Services Measurement SDK API":
                    setFirebaseAnalytics(isConsentGiven);
                    break;
                case "Adjust-Core":
                    setAdjustEnabled(isConsentGiven);
                    break;
                case "Huawei Hms Push SDK":
                case "Firebase Messaging Android Sdk":
                case "Firebase IID Android Sdk":
                case "Telnenix Sdk Push SDK":
                    setTelnenixPermission(isConsentGiven);
                    break;
                case "Instana Android SDK":
                    setInstana(App.getInstance(), isConsentGiven);
                    break;
            }
        }
    }

    private static void setFirebaseAnalytics(Boolean isConsentGiven){
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(App.getInstance()).setAnalyticsCollectionEnabled(isConsentGiven);
    }
    private static void setAdjustEnabled(Boolean isConsentGiven) {
        // Like the other setters, this runs on every call, so the latest consent wins.
        if(isConsentGiven){
            Adjust.enable();
        }else{
            Adjust.disable();
        }
    }
    private static void setTelnenixPermission(Boolean isConsentGiven) {
        Telnenix.INSTANCE.setUserPermission(isConsentGiven);
    }
    private static void setInstana(Application application, Boolean isConsentGiven) {
        // Instana is set up again on each call with a fresh config built from the session's key
        // and URL, and collection follows the consent flag.
        com.instana.android.core.InstanaConfig config = new com.instana.android.core.InstanaConfig(SessionManager2.getInstance().getConfig().getInstanaKey(), SessionManager2.getInstance().getConfig().getInstanaUrl(), com.instana.android.core.ReportingMode.AUTO);
        config.setCollectionEnabled(isConsentGiven);
        com.instana.android.Instana.setup(application, config);
        // The user ID is attached only after setup, and only when it is non-empty.
        if(!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getUserID())){
            com.instana.android.Instana.setUserId(SessionManager2.getInstance().getUser().getUserID());
        }
    }
}
