/*
 * Handles the dialog being cancelled: before the fragment is ready the cancel becomes an error,
 * and after that the fragment is simply hidden.
 */
package challenge;

import android.content.DialogInterface;

import util.log.Logger;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final ChallengeFragment fragment;

    public CancelListener(ChallengeFragment challengeFragment) {
        this.fragment = challengeFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        boolean ready = this.fragment.ready;
        // The early return means a cancel before ready never reaches hide().
        if (!ready) {
            Logger.log(6, "ChallengeFragment", "ChallengeFragment.onStart setOnCancelListener EC was dismissed before Ready.", new Throwable[0]);
            this.fragment.showError("EC was dismissed before Ready");
            return;
        }
        // This test always holds once the branch above has returned, so every cancel after ready
        // hides the fragment.
        if (ready) {
            Logger.log(4, "ChallengeFragment", "ChallengeFragment.onStart setOnCancelListener OnHide Triggered", new Throwable[0]);
            this.fragment.hide();
        }
    }
}
