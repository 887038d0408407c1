/*
 * Runs a fixed list of singleton getters once per process so that each helper is created on the
 * calling thread. An AtomicBoolean guards the single run, and the Companion object gives the
 * Kotlin-style call shape.
 */
package core;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AdManagerCache;
import app.core.ArkoseVisibleHolder;
import app.core.ContentCache;
import app.core.LandingPageManager;
import app.core.LocaleHelper;
import app.core.RedirectPopUpHolder;
import app.features.FeatureAvailability;
import app.util.DensityHelper;
import managers.AnalyticsTracker;
import router.AppRouter;

/**
 * Brings up the app-wide helpers once per process, from InitActivity on the main thread, so that
 * none of them is first created from a network callback thread. Later calls do nothing. Kotlin
 * style entry point: {@code Bootstrap.Companion.start()}.
 */
public final class Bootstrap {
    /**
     * Its only job is to give Java callers the Companion.start() call form.
     */
    public static final Companion Companion = new Companion();

    /**
     * Process-wide flag that is set by the first start() and never cleared.
     */
    private static final AtomicBoolean started = new AtomicBoolean();

    private Bootstrap() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void start() {
            // compareAndSet lets exactly one caller through even when several threads race;
            // everyone else returns at once.
            if (!started.compareAndSet(false, true)) {
                return;
            }
            // Each getter is called only so that it creates its instance; the returned values are
            // discarded.
            AnalyticsTracker.getInstance();
            AppRouter.getInstance();
            ContentCache.getInstance();
            LandingPageManager.getInstance();
            AdManagerCache.getInstance();
            ArkoseVisibleHolder.getInstance();
            RedirectPopUpHolder.getInstance();
            LocaleHelper.getInstance();
            FeatureAvailability.getInstance();
            DensityHelper.getInstance();
        }
    }
}
