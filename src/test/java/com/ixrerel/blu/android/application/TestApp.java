package com.ixrerel.blu.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Method;

import backend.BackendServer;
import managers.SessionManager2;

/**
 * The application under Robolectric (found by its name, Test + App): starts the stand-in backend in its seed state
 * (a test's changes stay in that test) on a loopback port and points the app's settings at it (the config host, the emergency screen's fallback list, and the stats and history URLs that the
 * real build takes from the manifest), makes the device one with Huawei Mobile Services (Robolectric has no Google
 * Play services), starts Firebase and Facebook as the manifest's FirebaseInitProvider and FacebookInitProvider do on a
 * device (Robolectric starts no
 * content provider), forgets the session, offline database, download engine and snackbar queue of an earlier test in this JVM (a new process on a device), names the VM as Android's so that Retrofit hands its answers to the main thread as on a device,
 * grants the manifest's media-playback service permission as a device does at install, gives the device an H.264
 * decoder (Robolectric's media codec shadow passes the samples through), a validated mobile data connection and
 * automatic time, then
 * starts App as the program does.
 */
public class TestApp extends App implements TestLifecycleApplication {

    /** Hands the late answers of the backend to the screens that asked, before the test's main looper is cleared. */
    private static void deliverLateAnswers() {
        if (BackendServer.get() != null) {
            BackendServer.get().awaitQuiet();
            for (int i = 0; i < 10; i++) {
                try {
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    break;
                } catch (RuntimeException leftover) {
                    // a screen of the previous test that is gone
                }
            }
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** An answer that came after the main looper was cleared would run at the next test's start, with no application. */
    @Override
    public void afterTest(Method method) {
        deliverLateAnswers();
    }

    @Override
    public void onCreate() {
        // a new process on a device: the previous test's late answers go to its own objects now, not to this test's
        deliverLateAnswers();
        try {
            java.lang.reflect.Field session = SessionManager2.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
            // the downloads database and engine of an earlier test's process
            for (java.lang.reflect.Field f : app.download.DownloadHelper2.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            java.lang.reflect.Field services = com.google.android.exoplayer2.offline.DownloadService.class.getDeclaredField("downloadManagerHelpers");
            services.setAccessible(true);
            ((java.util.Map<?, ?>) services.get(null)).clear();
            java.lang.reflect.Field offline = app.offline2.OfflineDatabase.class.getDeclaredField("instance");
            offline.setAccessible(true);
            offline.set(null, null);
            // the snackbar an earlier test's screen left showing, which a new snackbar would wait for (held only weakly
            // meanwhile, so that a garbage collection then drops it)
            java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer.restart();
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
        // no Play services: their advertising-id service cannot be bound (SDKs that ask for it, such as Facebook's
        // install report, then go on without it instead of holding the thread pool that AsyncTask shares with the app)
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
        // automatic date and time is on, as a device has it by default
        android.provider.Settings.Global.putInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        // the device's mobile data connection is a validated internet connection, as a device's is
        android.net.ConnectivityManager connectivity = getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
