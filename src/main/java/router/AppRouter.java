/*
 * Holds a process-wide offline flag and moves the app between two entry screens. Both switches set
 * the flag first, then start their target as the only activity and finish the caller, so the flag
 * is already current when the target screen reads it. The flag is volatile, so a change made on
 * one thread is seen by other threads that call isOfflineMode.
 */
package router;

import android.app.Activity;
import android.content.Intent;

import com.ixrerel.blu.android.InitActivity;
import com.ixrerel.blu.android.MyDownloadedActivity;

/**
 * Switches the app between online use and offline mode. Offline mode is the downloads screen
 * (MyDownloadedActivity) alone in a fresh task, reached when there is no network or the user picks
 * "offline mode" on a connection error; going back online restarts the start-up chain at
 * InitActivity. The flag is read by the screens that behave differently offline (the downloads
 * screen, the player).
 */
public class AppRouter {
    private static AppRouter instance;

    private volatile boolean offlineMode;

    private AppRouter() {
    }

    /**
     * Creates the single instance on first use; synchronized so two first calls cannot create two
     * instances.
     */
    public static synchronized AppRouter getInstance() {
        if (instance == null) {
            instance = new AppRouter();
        }
        return instance;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Sets offline mode and replaces the whole task with the downloads screen, so back from it
     * never returns to an online screen.
     */
    public void openOfflineMode(Activity activity) {
        setOfflineMode(true);
        startAsOnlyActivity(activity, MyDownloadedActivity.class);
    }

    /**
     * Leaves offline mode and starts the app again from InitActivity, which loads the config and
     * the user as on a normal start.
     */
    public void openOnlineMode(Activity activity) {
        setOfflineMode(false);
        startAsOnlyActivity(activity, InitActivity.class);
    }

    private static void startAsOnlyActivity(Activity activity, Class<? extends Activity> target) {
        // A null activity starts nothing, but the caller has already changed the flag.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, target);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop every activity
        // of the task before the target starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
