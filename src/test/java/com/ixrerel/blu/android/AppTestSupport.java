package com.ixrerel.blu.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.concurrent.atomic.AtomicReference;

import android.app.Activity;
import android.content.Intent;

import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import app.api.AgwApi;
import backend.BackendServer;
import config.ConfigClient;
import managers.SessionManager2;
import java.util.function.BooleanSupplier;

/** Runs the main looper until an answer from the stand-in backend has arrived (it answers on other threads). */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What InitActivity does first: client info, the app config, the region's credentials. */
    static void loadConfig() {
        AtomicReference<Object> done = new AtomicReference<>();
        ConfigClient.fetchClientInfo(new BaseCallback<ClientInfo>() {
            @Override
            public void onSuccess(ClientInfo clientInfo) {
                ConfigClient.fetchAppConfig(new BaseCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig appConfig) {
                        App.getInstance().configureRegionCredentials();
                        done.set(appConfig);
                    }

                    @Override
                    public void onFailure(BaseResponse error) {
                        done.set(error);
                    }
                });
            }

            @Override
            public void onFailure(BaseResponse error) {
                done.set(error);
            }
        });
        if (!(await(done) instanceof AppConfig)) throw new AssertionError("config not loaded");
    }

    static <T> T await(AtomicReference<T> result) {
        await(() -> result.get() != null);
        return result.get();
    }

    /** What the sign-in screen does for the demo account; the owner profile is then selected. */
    static void signIn() {
        loadConfig();
        AtomicReference<User> user = new AtomicReference<>();
        AgwApi.login(new StringBuilder("demo@example.com"), new StringBuilder("Demo1234"), false, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User signedIn) {
                user.set(signedIn);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
            }
        });
        await(user);
        await(() -> SessionManager2.getInstance().hasSelectedProfile());
    }

    /** The next activity that from starts. */
    static Intent nextStarted(Activity from) {
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Whether the stand-in was asked for this URL (method, path and the start of the query). */
    static boolean requested(String url) {
        return BackendServer.get().requestUrls().stream().anyMatch(u -> u.startsWith(url));
    }
}
