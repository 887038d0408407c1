package com.ixrerel.blu.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import backend.BackendServer;

/**
 * The application under Robolectric (found by its name, Test + App): starts the stand-in backend on a free
 * loopback port and points the app's settings at it (the config host, and the stats and history URLs that the
 * real build takes from the manifest), makes the device one with Huawei Mobile Services (Robolectric has no Google
 * Play services), then starts App as the program does.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        BackendServer.start();
        String url = BackendServer.url();
        System.setProperty("blu.configHostUrl", BackendServer.configUrl());
        Bundle meta = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                .applicationInfo.metaData;
        meta.putString("BluPointStatsV3ServerUrl", url + "/stats/v3/");
        meta.putString("LorraViaStatsServerUrl", url + "/stats/v2/");
        meta.putString("LorraViaUserHistoryCollectBaseUrl", url + "/history/collect/");
        meta.putString("LorraViaUserHistoryDeliveryBaseUrl", url + "/history/delivery/");
        meta.putString("LorraViaUserHistoryUpdateBaseUrl", url + "/history/update/");
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(getPackageManager()).installPackage(hms);
        super.onCreate();
    }
}
