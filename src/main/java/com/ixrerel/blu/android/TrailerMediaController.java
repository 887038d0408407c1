/*
 * Wraps MediaController so that the back key closes the hosting activity while other keys keep
 * their default handling.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * The trailer player's controls. A MediaController that is showing takes the back key for itself;
 * here back closes the trailer screen instead.
 */
class TrailerMediaController extends MediaController {

    private final Activity activity;

    TrailerMediaController(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event are consumed, and only the up event finishes the
        // activity, so one press finishes it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                activity.finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
