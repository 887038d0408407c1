package com.ixrerel.blu.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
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

    /** Signs the demo account in as LoginActivity does; the owner's profile is selected. */
    static void signIn() {
        loadConfig();
        AtomicReference<Object> user = new AtomicReference<>();
        AgwApi.login(new StringBuilder("demo@example.com"), new StringBuilder("Demo1234"), false, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User signedIn) {
                user.set(signedIn);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                if (error != null) user.set(error);
            }
        });
        if (!(await(user) instanceof User)) throw new AssertionError("not signed in");
        await(() -> SessionManager2.getInstance().hasSelectedProfile());
    }

    /** Lets ms of device time pass (the simulated clock that players and timers run on), in steps of 100 ms. */
    static void passTime(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** Runs the services the app asked Android to start (each created once, then given its start commands), as a device does. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            android.content.Intent started = intent;
            services.computeIfAbsent(started.getComponent().getClassName() + "@" + System.identityHashCode(app), name -> {
                try {
                    return org.robolectric.Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName()), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }).withIntent(started).startCommand(0, services.size());
        }
    }

    /** The running service of that class that runStartedServices created. */
    static <T extends android.app.Service> T startedService(Class<T> type) {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        return type.cast(services.get(type.getName() + "@" + System.identityHashCode(app)).get());
    }
}
