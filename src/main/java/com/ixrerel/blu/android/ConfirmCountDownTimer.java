/*
 * Keeps the countdown on PaymentMobileConfirmActivity's timer view up to date and repeatedly asks
 * the activity to reload the confirmation while time remains. When the countdown ends, it marks
 * the timer red, stops it through the activity and stores a retry/cancel dialog in the activity's
 * shared dialog field.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

class ConfirmCountDownTimer extends CountDownTimer {
    final PaymentMobileConfirmActivity activity;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    ConfirmCountDownTimer(PaymentMobileConfirmActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.activity.timerView.setText(this.activity.formatTime(millisUntilFinished));

        // Whole seconds left are found by integer division, so a poll runs when that count is a
        // multiple of 5: 10400 ms gives 10 and polls, 9999 ms gives 9 and does not, and the last
        // 999 ms give 0, which also polls.
        if ((millisUntilFinished / TimeUnit.SECONDS.toMillis(1)) % 5 == 0) {
            activity.loadConfirmation(false);
        }
    }

    @Override
    public void onFinish() {
        this.activity.timerView.setText(this.activity.formatTime(0));
        // The drawable is loaded with the activity's own activity field as the context.
        this.activity.timerView.setBackground(ContextCompat.getDrawable(activity.activity, R.drawable.circle_timer_red_bg));

        activity.cancelTimer();

        activity.dialog = new CustomBottomSheetDialogFragment();
        activity.dialog.setContent(App.getInstance().getLocalizedResources().getString(R.string.errorTvodPreOrderErrorContent));
        activity.dialog.setHeading(App.getInstance().getLocalizedResources().getString(R.string.errorTvodPreOrderErrorHeading));
        activity.dialog.setPositiveButtonColor(R.color.red_text_color);
        activity.dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.sendConfirmation());
        activity.dialog.setNegativeButtonColor(R.color.red_text_color);
        activity.dialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        });
        // With the dialog not dismissible, the user can only leave it through Retry, which sends
        // the confirmation again, or Cancel, which finishes the activity with RESULT_CANCELED.
        activity.dialog.setDismissible(false);
        activity.dialog.showDialog(activity.getSupportFragmentManager());
    }
}
