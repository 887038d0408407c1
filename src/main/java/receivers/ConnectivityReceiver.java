/*
 * Turns connectivity broadcasts into a single yes/no callback. onReceive ignores any intent other
 * than CONNECTIVITY_ACTION and does nothing without a listener. Otherwise it calls isConnected,
 * which asks ConnectivityManager for the active network at that moment rather than reading the
 * intent's extras. isConnected is static, so other code can get the same answer without a
 * receiver.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports each CONNECTIVITY_ACTION broadcast to its listener as "connected or not" (the active
 * network, if any, is connected). Registered by App (upload of queued watch history when the
 * network comes back) and by the downloads screen.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface Listener {
        void onNetworkChanged(boolean connected);
    }

    private final Listener listener;

    public ConnectivityReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        listener.onNetworkChanged(isConnected(context));
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // No ConnectivityManager service counts as offline.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
