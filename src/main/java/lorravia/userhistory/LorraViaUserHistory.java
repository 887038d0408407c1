/*
 * Process-wide holder for the user history base URLs and request header. with(context) replaces
 * the singleton and fills the collect, delivery and update URLs from the app manifest metadata.
 * getInstance() creates an empty instance only when none exists, so URLs read before with() is
 * called are null.
 */
package lorravia.userhistory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import lorravia.userhistory.connection.UserHistoryHeader;

public class LorraViaUserHistory {

    private static LorraViaUserHistory instance;

    private String collectBaseUrl;
    private String deliveryBaseUrl;
    private String updateBaseUrl;
    private UserHistoryHeader header;

    public static LorraViaUserHistory getInstance() {
        if (null == instance) {
            instance = new LorraViaUserHistory();
        }
        return instance;
    }

    private void init(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without a metadata bundle each URL falls back to the empty string; if the package
            // lookup fails they stay null.
            Bundle bundle = appInfo.metaData != null ? appInfo.metaData : Bundle.EMPTY;
            collectBaseUrl = bundle.getString("LorraViaUserHistoryCollectBaseUrl", "");
            deliveryBaseUrl = bundle.getString("LorraViaUserHistoryDeliveryBaseUrl", "");
            updateBaseUrl = bundle.getString("LorraViaUserHistoryUpdateBaseUrl", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void with(Context context) {
        // A fresh instance is created on every call, so a header set before with() is called again
        // is lost.
        instance = new LorraViaUserHistory();
        instance.init(context);
    }

    public String getCollectBaseUrl() {
        return collectBaseUrl;
    }

    public String getDeliveryBaseUrl() {
        return deliveryBaseUrl;
    }

    public UserHistoryHeader getHeader() {
        return header;
    }

    public String getUpdateBaseUrl() {
        return updateBaseUrl;
    }

    public void setHeader(UserHistoryHeader header) {
        this.header = header;
    }
}
