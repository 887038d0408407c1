/*
 * Provides a lazily created singleton that converts dp to px using the display metrics of the
 * running app.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ixrerel.blu.android.application.App;

/**
 * Converts density-independent pixels to pixels for the screen the app runs on. The adapters read
 * their spacing in dp from string resources and convert it here; e.g. 8 dp is 24 px at a density
 * of 3.0.
 */
public class DensityHelper {
    private static DensityHelper instance;

    private DensityHelper() {
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized DensityHelper getInstance() {
        if (instance == null) {
            instance = new DensityHelper();
        }
        return instance;
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics());
    }

    private static DisplayMetrics displayMetrics() {
        App app = App.getInstance();
        // Before the App instance exists, the system's display metrics are used instead.
        return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
