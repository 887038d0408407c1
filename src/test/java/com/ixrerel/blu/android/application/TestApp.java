package com.ixrerel.blu.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import backend.BackendServer;
import managers.SessionManager2;

/**
 * The application under Robolectric (found by its name, Test + App): starts the stand-in backend on a free
 * loopback port and points the app's settings at it (the config host, the emergency screen's fallback list, and the stats and history URLs that the
 * real build takes from the manifest), makes the device one with Huawei Mobile Services (Robolectric has no Google
 * Play services), starts Firebase and Facebook as the manifest's FirebaseInitProvider and FacebookInitProvider do on a
 * device (Robolectric starts no
 * content provider), forgets the session of an earlier test in this JVM (a new process on a device), names the VM as Android's so that Retrofit hands its answers to the main thread as on a device,
 * grants the manifest's media-playback service permission as a device does at install, gives the device an H.264
 * decoder (Robolectric's media codec shadow passes the samples through), then starts App as the program does.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field session = SessionManager2.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer.start();
        String url = BackendServer.url();
        System.setProperty("blu.configHostUrl", BackendServer.configUrl());
        System.setProperty("blu.emergencyFallbackUrl", url + "/static/data/fallback.json");
        System.setProperty("blu.mediaHostUrl", url + "/media");
        System.setProperty("blu.drmLicenseUrl", url + "/media/license");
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
        // no Play services: their advertising-id service cannot be bound (SDKs that ask for it then go on without it)
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a normal permission of the manifest, which a device grants at install
        shadowOf(this).grantPermissions("android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK");
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        FirebaseApp.initializeApp(this);
        com.facebook.FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
