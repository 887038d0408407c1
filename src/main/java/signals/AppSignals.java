/*
 * Collects identity signals for the host app: its package id, its version name and a hash of its
 * signing certificates. The collect method routes each value through SignalGroup.addSignal, so one
 * lookup that fails is left out of the list instead of aborting the others.
 */
package signals;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import util.log.Logger;

import java.util.ArrayList;

public final class AppSignals extends SignalGroup implements SignalProvider {

    public final Context context;

    public AppSignals(final Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList collect() {
        final ArrayList result = new ArrayList<>();
        Logger.instance.log(4, "AppInformation", "Collecting signals", new Throwable[0]);

        // Order is fixed: id, version, credential; a NameNotFoundException from any supplier only
        // drops that key and is recorded in errorLog.
        addSignal(result, "mobile_sdk__app_id", this::appId);
        addSignal(result, "mobile_sdk__app_version", this::appVersion);
        addSignal(result, "mobile_sdk__app_signing_credential", this::signingCredential);

        return result;
    }

    public final String appId() throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).packageName;
    }

    public final String signingCredential() throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

        final StringBuilder builder = new StringBuilder();
        // Each signature's raw bytes are decoded as a String in the default charset and
        // concatenated before hashing.
        for (final Signature signature : packageInfo.signatures) {
            builder.append(new String(signature.toByteArray()));
        }

        // Produces 64 lower-case hex characters, or an empty string if hashing fails.
        return sha256Hex(builder.toString());
    }

    public final String appVersion() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
