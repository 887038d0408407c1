/*
 * Shared helpers for signal collectors: SHA-256 hex hashing and a guarded add that turns a
 * throwing supplier into a logged, skipped entry.
 */
package signals;

import util.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class SignalGroup {

    /**
     * Static, so it accumulates "key:message;" entries from every collector instance.
     */
    public static String errorLog = "";

    /**
     * Hashes the default-charset bytes of text; a null input or any exception yields "", otherwise
     * two lower-case hex digits per byte, 64 in total.
     */
    public static String sha256Hex(final String text) {
        if (text == null) return "";
        try {
            MessageDigest messageDigest = null;

            try {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (final NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            messageDigest.reset();

            final byte[] bytes = messageDigest.digest(text.getBytes());
            final StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);

            for (final byte temp: bytes) {
                stringBuilder.append(String.format("%02x", temp & 0xff));
            }

            return stringBuilder.toString();
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * When the supplier throws, nothing is added for the key, an error is logged at level 6, and
     * the message is appended to errorLog.
     */
    public static void addSignal(final ArrayList list, final String key, final SignalSupplier supplier) {
        try {
            list.add(new Signal(key, supplier.value()));
        } catch (final Exception e) {
            Logger.instance.log(6, "BaseSignalGroup", "Error in getting value for ".concat(key), new Throwable[0]);
            errorLog += (key + ":" + e.getMessage() + ";");
        }
    }
}
