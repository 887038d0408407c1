/*
 * Builds a track label from an ExoPlayer Format, picking parts by its sample MIME type and joining
 * the non-empty ones with ", ". When every part is empty, it falls back to the format's label,
 * then its id, then an empty string, so the result is never null.
 */
package app.download;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

/**
 * The label of a track row: "1280x720, 2.50 Mbps" for video, the language (and channel count) for
 * audio, the language for text.
 */
public final class TrackFormatter {

    private TrackFormatter() {
    }

    public static String format(Format format) {
        String label;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            label = join(resolution(format), bitrate(format));
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            // Audio joins the language name, the channel layout and the bitrate, e.g. a stereo
            // track at 128000 bps ends in ", stereo, 0.13 Mbps".
            label = join(join(language(format), channels(format)), bitrate(format));
        } else {
            label = language(format);
        }
        if (label.length() == 0) {
            label = format.label != null ? format.label : (format.id != null ? format.id : "");
        }
        return label;
    }

    private static String resolution(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
                ? "" : format.width + "x" + format.height;
    }

    private static String bitrate(Format format) {
        return format.bitrate == Format.NO_VALUE
                ? "" : String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
    }

    private static String channels(Format format) {
        if (format.channelCount == Format.NO_VALUE) return "";
        // Named layouts exist for 1, 2, 6 and 8 channels; any other count is shown as the number
        // plus ch, e.g. 4 gives "4ch".
        switch (format.channelCount) {
            case 1:
                return "mono";
            case 2:
                return "stereo";
            case 6:
                return "5.1";
            case 8:
                return "7.1";
            default:
                return format.channelCount + "ch";
        }
    }

    private static String language(Format format) {
        // An absent or undetermined language falls back to the format's label, which for audio may
        // then be joined with the channel layout and bitrate.
        if (format.language == null || C.LANGUAGE_UNDETERMINED.equals(format.language)) {
            return format.label != null ? format.label : "";
        }
        return LanguageHelper.getLanguageName(format.language);
    }

    private static String join(String first, String second) {
        // Drops empty parts so no stray separators appear; nesting two calls keeps this true for
        // three parts.
        if (first.length() == 0) return second;
        if (second.length() == 0) return first;
        return first + ", " + second;
    }
}
