/*
 * Helpers for Robolectric tests that drive the app from end to end. BackendServer answers on other
 * threads, so each helper waits by polling a condition while it runs the main looper.
 * await(BooleanSupplier) is the wait that every other helper builds on. loadConfig has to run
 * before a sign-in or a registration, and signInAs also waits until a profile is selected. The
 * other helpers follow the activities and services the app starts through Robolectric's shadows,
 * and read the bottom sheets it shows. The static services map lets runStartedServices and
 * startedService share the services they created.
 */
package com.ixrerel.blu.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import backend.BackendServer;
import config.ConfigClient;
import managers.SessionManager2;
import java.util.function.BooleanSupplier;

/** Runs the main looper until an answer from the stand-in backend has arrived (it answers on other threads). */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Checks done before it runs anything, so a condition that is already true returns at once and
     * runs no queued task. Otherwise it runs the main looper, then sleeps 20 ms so other threads
     * can post their answers. After 10 s of wall-clock time it fails the test.
     */
    static void await(BooleanSupplier done) {
        // The deadline is in real time. idle() only runs tasks that are already due and never
        // moves the simulated clock (passTime does that), so a delayed post never fires while this
        // waits.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure, not as a silent early return.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the screen finish what it asked the backend for, as a user waits for a screen to load before a tap (the
     * profile picker's agreement check stores the user it gets back, with the tokens it was asked with).
     */
    static void settle() {
        // A second round lets an answer handled in the first idle send a follow-up request, which
        // awaitQuiet then waits for. The last idle delivers that follow-up's callbacks.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackendServer.get().awaitQuiet();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What InitActivity does first: client info, the app config, the region's credentials. */
    static void loadConfig() {
        // done stays null until an answer arrives, then holds either the AppConfig or the
        // BaseResponse of the first failure.
        AtomicReference<Object> done = new AtomicReference<>();
        ConfigClient.fetchClientInfo(new BaseCallback<ClientInfo>() {
            @Override
            public void onSuccess(ClientInfo clientInfo) {
                // The app config is only asked for after the client info succeeded, so a failure
                // at either step ends the chain.
                ConfigClient.fetchAppConfig(new BaseCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig appConfig) {
                        // Region credentials are set before done is filled, so they are in place
                        // once the caller's wait returns.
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

    /**
     * Returns the first non-null value, so a callback that sets null is never seen as an answer.
     */
    static <T> T await(AtomicReference<T> result) {
        await(() -> result.get() != null);
        return result.get();
    }

    /** The next activity the screen (else the application) started. */
    static Intent startedFrom(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call gives the next start.
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            // The application is checked too, for starts made through the application context; the
            // activity's own starts come first.
            if (next.get() == null) next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Signs in as the e-mail's account (its password is the seed's), as the login screen does. */
    static void signInAs(String email, String password) {
        // The login runs only after the config and region credentials are loaded, in the order the
        // launcher uses.
        loadConfig();
        AtomicReference<Object> done = new AtomicReference<>();
        AgwApi.login(new StringBuilder(email), new StringBuilder(password), false, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User user) {
                done.set(user);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                done.set(error);
            }
        });
        if (!(await(done) instanceof User)) throw new AssertionError("not signed in");
        // The login answer can arrive before the session has a selected profile; later screens
        // need that profile.
        await(() -> SessionManager2.getInstance().hasSelectedProfile());
    }

    /**
     * The signed-in start from the launcher (with the intent given, else the launcher's own) through the profile
     * picker, where the profile at the position is picked, to the tab shell.
     */
    static MainActivity pickProfile(Intent launch, int position) {
        // A null launch intent gives Robolectric's default intent for InitActivity.
        Activity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        Intent picker = startedFrom(init);
        WhoWatchActivity whoWatch = Robolectric.buildActivity(WhoWatchActivity.class, picker).setup().get();
        RecyclerView members = whoWatch.findViewById(R.id.rv_family_members);
        // The view holder is null until the RecyclerView has bound that position, so the click
        // below needs all three checks.
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > position
                && members.findViewHolderForAdapterPosition(position) != null);
        // Backend work started by the picker finishes before the tap, as settle describes.
        settle();
        members.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.memberLyt).performClick();
        Intent main = startedFrom(whoWatch);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Signs the demo account in as LoginActivity does; the owner's profile is selected. */
    static void signIn() {
        signInAs("demo@example.com", "Demo1234");
    }

    /** Lets ms of device time pass (the simulated clock that players and timers run on), in steps of 100 ms. */
    static void passTime(long ms) {
        // The time passes in whole steps of 100 ms, so it is rounded up: 250 gives steps at t = 0,
        // 100 and 200, so 300 ms pass.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets background threads post their answers between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the stand-in was asked for this URL (method, path and the start of the query). */
    static boolean requested(String url) {
        // This is a prefix match, so "GET /agw/x" also matches "GET /agw/x?y=1" and "GET
        // /agw/xyz".
        return BackendServer.get().requestUrls().stream().anyMatch(u -> u.startsWith(url));
    }

    /** A new account of its own for a test that changes it (the stand-in keeps its state for the whole run), signed in. */
    static String signInNewAccount() {
        loadConfig();
        // nanoTime makes each address new, because the backend keeps the accounts from earlier
        // tests.
        String email = "user" + System.nanoTime() + "@example.com";
        AtomicReference<Object> done = new AtomicReference<>();
        app.api.AgwApi.register("Test User", new StringBuilder(email), new StringBuilder("Secret12"), false,
                new com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw<com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw>() {
                    @Override
                    public void onSuccess(com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw answer) {
                        // The answer and the error share one type, so the marker "ok" tells a
                        // success apart from a failure.
                        done.set("ok");
                    }

                    @Override
                    public void onFailure(com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw error) {
                        done.set(error);
                    }
                });
        if (!"ok".equals(await(done))) throw new AssertionError("not registered: " + done.get());
        signInAs(email, "Secret12");
        return email;
    }

    /** The activity started next from the given one (as Android would start it), built and shown. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // Unlike startedFrom, only the given activity's starts are checked, not the application's.
        AtomicReference<android.content.Intent> next = new AtomicReference<>();
        await(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        // The test fails if the started class is not the one expected.
        if (!type.getName().equals(next.get().getComponent().getClassName())) {
            throw new AssertionError("started " + next.get().getComponent().getClassName() + ", not " + type.getName());
        }
        return org.robolectric.Robolectric.buildActivity(type, next.get()).setup().get();
    }

    /** The sheet (CustomBottomSheetDialogFragment, ErrorDialog) the activity shows last, once it shows one. */
    static android.view.View sheet(androidx.fragment.app.FragmentActivity activity) {
        // Only CustomBottomSheetDialogFragment instances whose view holds textview_message count.
        // The last one in the fragment manager's list wins.
        AtomicReference<android.view.View> sheet = new AtomicReference<>();
        await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment && f.getView() != null
                        && f.getView().findViewById(R.id.textview_message) != null) {
                    sheet.set(f.getView());
                }
            }
            return sheet.get() != null;
        });
        return sheet.get();
    }

    /** The message of the sheet the activity shows last. */
    static String sheetMessage(androidx.fragment.app.FragmentActivity activity) {
        return ((android.widget.TextView) sheet(activity).findViewById(R.id.textview_message)).getText().toString();
    }

    /**
     * The key is the service class name plus the identity hash of the Application. Each test's new
     * Application therefore gets new services, while later starts in the same test reuse the one
     * already created.
     */
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** Runs the services the app asked Android to start (each created once, then given its start commands), as a device does. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // The loop drains the queue of started services; each call removes one intent.
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            android.content.Intent started = intent;
            // A service is created only on its first start. Every start, new or not, then delivers
            // its intent through startCommand.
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
        // runStartedServices must have created a service of this class for the current
        // Application.
        return type.cast(services.get(type.getName() + "@" + System.identityHashCode(app)).get());
    }
}
