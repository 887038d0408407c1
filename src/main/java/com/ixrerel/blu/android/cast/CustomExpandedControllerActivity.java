/*
 * Customises the Cast library's full-screen controller. It binds extra buttons, stretches the
 * background artwork for live streams, adds a route button to the menu, applies the app locale and
 * reports lifecycle changes to analytics and activity tracking. onCreate checks the current Cast
 * session before wiring the buttons. If the Cast module cannot be loaded, onCreate stops early,
 * leaving the buttons unbound and the screen view unsent. onResume and onPause keep the
 * application's current-activity and active flags and the Adjust session in step with this screen.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ContentCache;
import app.core.LocaleHelper;

import com.adjust.sdk.Adjust;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.dynamite.DynamiteModule;

import java.util.concurrent.TimeUnit;

import app.offline.ExpandedOptionsDialog;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class CustomExpandedControllerActivity extends ExpandedControllerActivity {

    /**
     * Runs after super.onCreate, once the controller's button views exist. Slots 1 and 2 become
     * 10-second rewind and forward controls, and slot 0 opens the options dialog.
     */
    private void setupControllerButtons() {
        UIMediaController uiMediaController = getUIMediaController();
        uiMediaController.bindViewToRewind(getButtonImageViewAt(1), TimeUnit.SECONDS.toMillis(10));
        uiMediaController.bindViewToForward(getButtonImageViewAt(2), TimeUnit.SECONDS.toMillis(10));
        getButtonImageViewAt(0).setOnClickListener(this::showDialog);
    }

    private void showDialog(View v) {
        ExpandedOptionsDialog fragment = new ExpandedOptionsDialog();
        fragment.show(getSupportFragmentManager(), "dialog");
        // Executes the show transaction immediately, so the dialog is in the fragment manager
        // before the click handler returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        LocaleHelper.getInstance().wrapContext(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup must follow super.onCreate, which sets the content view containing this
        // image.
        ImageView background = findViewById(R.id.background_image_view);
        try {
            CastContext castContext = CastContext.getSharedInstance(this);
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            // For a live stream the artwork is stretched to fill the view, while other media keep
            // the base scaling. Without a current session nothing changes.
            if (session != null && session.getRemoteMediaClient().isLiveStream()) {
                background.setScaleType(ImageView.ScaleType.FIT_XY);
                background.setAdjustViewBounds(true);
            }
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause instanceof DynamiteModule.LoadingException) {
                    return;
                }
                cause = cause.getCause();
            }
            throw e;
        }

        setupControllerButtons();
        // Only reached when the session check above completed without an exception.
        AnalyticsTracker.getInstance().sendScreenView(App.getInstance().getString(R.string.ga_screen_name_cast_expanded_controller));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The route menu is inflated after the base menu is built, and returning true keeps the
        // menu displayed.
        getMenuInflater().inflate(R.menu.menu_media_router, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is switched off on every focus change, whether focus was gained or lost.
        setImmersive(false);
    }

    @Override
    protected void onPause() {
        LocaleHelper.getInstance().wrapContext(this);
        super.onPause();
        Adjust.onPause();
        // Pairs with markActive in onResume, so the app counts as inactive while this screen is
        // paused.
        App.getInstance().markInactive();
    }

    @Override
    protected void onResume() {
        LocaleHelper.getInstance().wrapContext(this);
        super.onResume();
        // Registers this screen as the application's current activity before marking the app
        // active.
        App.getInstance().setCurrentActivity(this);
        App.getInstance().markActive();
        Adjust.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The rating-request flag is set on stop only when the current user's isOK check passes.
        if (SessionManager2.getInstance().getUser().isOK()) {
            ContentCache.getInstance().markRatingRequested();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale helper wraps the incoming context before it is attached, so this activity's
        // resources come from the wrapped context.
        super.attachBaseContext(LocaleHelper.getInstance().wrapContext(newBase));
    }
}
