/*
 * Collects two device-setting signals: whether a hardware keyboard is reported and the ADB-enabled
 * global setting. Values are added directly, without SignalGroup's exception handling.
 */
package signals;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import java.util.ArrayList;

public final class DeviceSettingsSignals implements SignalProvider {

    public final Context context;

    public DeviceSettingsSignals(final Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList collect() {
        final ArrayList result = new ArrayList<>();

        // True for any keyboard type other than KEYBOARD_NOKEYS, including undefined.
        final boolean keyboard = (context.getResources()
                .getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);

        result.add(new Signal("mobile_sdk__keyboard", keyboard));

        // Falls back to 0 when the setting is absent.
        final int adb_enabled = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0);

        result.add(new Signal("mobile_sdk__adb_enabled", adb_enabled));

        return result;
    }
}
