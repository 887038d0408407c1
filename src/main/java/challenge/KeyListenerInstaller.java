/*
 * Attaches the Back-key listener to the dialog when run; the listener keeps this installer and
 * reads its fragment and dialog each time a key arrives.
 */
package challenge;

import android.app.Dialog;

import util.log.Logger;

public final class KeyListenerInstaller implements Runnable {
    public final ChallengeFragment fragment;
    public final Dialog dialog;

    public KeyListenerInstaller(ChallengeFragment challengeFragment, Dialog dialog) {
        this.fragment = challengeFragment;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Logger.log(4, "ChallengeFragment", "ChallengeFragment.onStart setOnKeyListener.", new Throwable[0]);
        this.dialog.setOnKeyListener(new KeyListener(this));
    }
}
