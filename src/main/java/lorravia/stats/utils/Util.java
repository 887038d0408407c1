/*
 * Holds shared constants, such as the log tag used by ModelValidator, plus helpers for the device
 * screen size and for checking that a string is well-formed JSON.
 */
package lorravia.stats.utils;

import android.content.res.Resources;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Reader;
import java.io.StringReader;

public class Util {

    /**
     * Log level for errors
     */
    public static final int LOG_TYPE_ERROR = 0;
    /**
     * Log level for verbose
     */
    public static final int LOG_TYPE_VERBOSE = 1;
    /**
     * Log level for information
     */
    public static final int LOG_TYPE_INFORMATION = 2;
    /**
     * Log tag
     */
    public static final String TAG = "LorraVia Stats";
    /**
     * Key of the stats server base URL
     */
    public static final String URL_BASE = "LorraViaStatsServerUrl";

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Formats width then height of the system display in pixels, for example 1080x1920 for a
     * screen 1080 pixels wide and 1920 pixels tall.
     */
    public static String getScreenResolution() {
        return String.format("%sx%s", getScreenWidth(), getScreenHeight());
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isJsonValid(String json) {
        Reader reader = new StringReader(json);
        return isJsonValid(reader);
    }

    private static boolean isJsonValid(Reader reader) {
        JsonReader jsonReader = new JsonReader(reader);
        return isJsonValid(jsonReader);
    }

    /**
     * Consumes every token of the input with a non-lenient JsonReader; any syntax error makes the
     * reader throw, which is turned into false. For {"a":[1,true]} the walk sees BEGIN_OBJECT,
     * NAME, BEGIN_ARRAY, NUMBER, BOOLEAN, END_ARRAY, END_OBJECT and then END_DOCUMENT, so it
     * returns true.
     */
    private static boolean isJsonValid(JsonReader jsonReader) {
        try {
            while (true) {
                JsonToken token = jsonReader.peek();
                // Trailing text after a complete top-level value makes peek throw instead of
                // returning END_DOCUMENT, so such input is reported invalid.
                if (token == JsonToken.END_DOCUMENT || token == null) {
                    break;
                }
                if (token == JsonToken.BEGIN_ARRAY) {
                    jsonReader.beginArray();
                } else if (token == JsonToken.END_ARRAY) {
                    jsonReader.endArray();
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                } else if (token == JsonToken.END_OBJECT) {
                    jsonReader.endObject();
                } else if (token == JsonToken.NAME) {
                    jsonReader.nextName();
                } else if (token == JsonToken.STRING || token == JsonToken.NUMBER || token == JsonToken.BOOLEAN || token == JsonToken.NULL) {
                    jsonReader.skipValue();
                } else if (token == JsonToken.END_DOCUMENT) {
                    break;
                } else {
                    throw new AssertionError(token);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void createLog(String message, int type) {
    }
}
