/*
 * Reports the default display's rotation as a short orientation code. It is logged at level 4 and
 * wrapped by addSignal, so a failing WindowManager lookup drops the signal rather than throwing.
 */
package signals;

import android.content.Context;
import android.view.WindowManager;

import util.log.Logger;

import java.util.ArrayList;

public final class DeviceStateSignals extends SignalGroup implements SignalProvider {

    public final Context context;

    public DeviceStateSignals(final Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList collect() {
        final ArrayList result = new ArrayList<>();
        Logger.instance.log(4, "DeviceState", "Collecting signals", new Throwable[0]);

        addSignal(result, "mobile_sdk__device_orientation", this::orientation);

        return result;
    }

    public final String orientation() {
        final int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // Rotations 0 to 3 map to the four codes, for example rotation 1 gives "LL"; any other
        // value keeps the fallback "Un".
        String orientation = "Un";
        switch (rotation) {
            case 0: orientation = "P"; break;
            case 1: orientation = "LL"; break;
            case 2: orientation = "PU"; break;
            case 3: orientation = "LR"; break;
        }

        return orientation;
    }
}
