/*
 * Hosts the landing screen by placing a LandingFragment in the content area and choosing how back
 * navigation behaves. The "extraFromInit" extra selects the behaviour. When it is set, the
 * activity also hands control to the deep link manager, and leaving needs a confirmed double back
 * press. Otherwise back closes the screen with a slide-down animation that matches the slide-up
 * used by start. A Handler clears the double-press flag after two seconds, so only a second press
 * inside that window exits.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.google.android.material.snackbar.Snackbar;

import app.base.BaseActivity;
import app.base.OneTrustActivity;

import app.ui.LandingFragment;

public class LandingActivity extends OneTrustActivity {

    private boolean fromInit;
    /**
     * Set by the first back press at the root of a from-init launch; cleared two seconds later by
     * resetBackPressed.
     */
    private boolean backPressedOnce;

    /**
     * A requestCode of -1 launches without expecting a result; any other value uses
     * startActivityForResult so the caller gets onActivityResult. Discover is always switched off
     * for launches made here.
     */
    public static void start(final BaseActivity activity, final int requestCode) {
        final Intent i = new Intent(activity, LandingActivity.class);
        i.putExtra("extraShowDiscover", false);

        if (requestCode != -1) {
            activity.startActivityForResult(i, requestCode);
        } else {
            activity.startActivity(i);
        }

        activity.overridePendingTransition(R.anim.activity_open_translate_from_bottom, R.anim.anim_stay_still);
    }

    /* -------------------------------------------------------------------------------------------
    Activity methods
    ------------------------------------------------------------------------------------------- */

    @Override
    public void onBackPressed() {
        // Only a from-init launch with an empty fragment back stack uses the double-press exit;
        // otherwise back pops the stack or closes normally.
        if (fromInit) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                if (backPressedOnce) {
                    // Second press inside the two-second window: the activity finishes and the
                    // whole process is ended with System.exit.
                    finish();
                    System.exit(0);
                } else {
                    backPressedOnce = true;
                    Snackbar.make(findViewById(android.R.id.content),
                            App.getInstance().getLocalizedResources().getString(R.string.toExitPress),
                            Snackbar.LENGTH_SHORT).show();
                    // Re-arms the confirmation after 2000 ms, so a press after that shows the
                    // snackbar again instead of exiting.
                    new Handler().postDelayed(this::resetBackPressed, 2000);
                }
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_stay_still, R.anim.activity_close_translate_to_bottom);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is the field's own initial value, false, so a missing extra means a normal,
        // non-init launch.
        fromInit = getIntent().getBooleanExtra("extraFromInit", fromInit);
        // Defaults to true; launches made through start always pass false explicitly.
        final boolean showDiscoverExtra = getIntent().getBooleanExtra("extraShowDiscover", true);
        final String experimentName = getIntent().getStringExtra("extraLiveTvExperimentName");

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, LandingFragment.newInstance(showDiscoverExtra, experimentName))
                .commit();

        if (fromInit) DeepLinkManager.getInstance().handleLandingLink(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button follows the same path as the hardware back button, including
            // the double-press exit and the close animation.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /* -------------------------------------------------------------------------------------------
    BaseActivity methods
    ------------------------------------------------------------------------------------------- */

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void hideProgress() {
    }
}
