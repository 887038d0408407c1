/*
 * Reports the device's ANDROID_ID as the vendor identifier signal, collected through addSignal so
 * failures are logged rather than thrown.
 */
package signals;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import util.log.Logger;

import java.util.ArrayList;

public final class IdSignals extends SignalGroup implements SignalProvider {

    public final Context context;

    public IdSignals(final Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList collect() {
        final ArrayList result = new ArrayList<>();
        Logger.instance.log(4, "IdInformation", "Collecting signals", new Throwable[0]);

        addSignal(result, "mobile_sdk__id_for_vendor", this::vendorId);

        return result;
    }

    /**
     * On API 26 (O) or later this reads Settings.Secure.ANDROID_ID; on older versions it returns
     * the fixed string "-1".
     */
    public final String vendorId() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        ) : "-1";
    }
}
