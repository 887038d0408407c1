/*
 * Intercepts the Back key on the challenge dialog and uses the fragment's dismissible flag to
 * decide whether the key hides the fragment or is swallowed.
 */
package challenge;

import android.content.DialogInterface;
import android.view.KeyEvent;

import util.log.Logger;

public final class KeyListener implements DialogInterface.OnKeyListener {
    public final KeyListenerInstaller host;

    public KeyListener(KeyListenerInstaller keyListenerInstaller) {
        this.host = keyListenerInstaller;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back key released
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            if (this.host.fragment.dismissible) {
                Logger.log(4, "ChallengeFragment", "Instance setOnKeyListener.OnHide Triggered", new Throwable[0]);
                // Returning false lets the dialog's default Back handling run too; making it
                // non-cancelable first stops that handling from also cancelling the dialog and
                // firing the cancel listener.
                this.host.dialog.setCancelable(false);
                this.host.fragment.hide();
                return false;
            }
            // Returning true consumes the release, so a non-dismissible dialog stays open.
            return true;
        }
        return false;
    }
}
