/*
 * Supplies one signal value, which addSignal calls; its declared checked exceptions are caught
 * there.
 */
package signals;

import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;

import org.json.JSONException;

public interface SignalSupplier {
    Object value() throws PackageManager.NameNotFoundException, CameraAccessException, JSONException;
}
