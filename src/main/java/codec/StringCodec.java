package codec;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;

/**
 * Turns the values a download request carries into the form that is stored with it. The request
 * data holds the display title as plain UTF-8 text (ContentDownloadService shows it as the notice
 * message), and the offline licence comes back from the licence helper as its key set id, so both
 * pass through unchanged; only an empty licence is refused.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /**
     * The text stored as a download request's data.
     */
    public static String encode(String value) {
        return value == null ? "" : value;
    }

    /**
     * The key set id to keep for an offline licence.
     */
    public static byte[] decode(byte[] licenseData) throws UnsupportedDrmException {
        if (licenseData == null || licenseData.length == 0) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
        }
        return licenseData;
    }
}
