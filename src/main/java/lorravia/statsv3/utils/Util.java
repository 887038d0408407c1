/*
 * Holds shared constants plus helpers that check whether a string is well-formed JSON and report
 * the device screen size. isJsonValid streams through the text token by token with Gson's
 * JsonReader. getScreenResolution combines the width and height read from the system display
 * metrics.
 */
package lorravia.statsv3.utils;

import android.content.res.Resources;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Reader;
import java.io.StringReader;

public class Util {

    public static final String TAG = "LorraVia Stats V3";
    public static final String URL_BASE = "BluPointStatsV3ServerUrl";
    public static final int LOG_TYPE_ERROR = 0;
    public static final int LOG_TYPE_INFORMATION = 2;
    public static final int LOG_TYPE_VERBOSE = 1;

    /**
     * json must not be null: the StringReader is built outside the try block, so a null argument
     * throws instead of returning false.
     */
    public static boolean isJsonValid(String json) {
        return isJsonValid(new StringReader(json));
    }

    /**
     * Any parse error thrown by peek() or a consuming call is caught and reported as false. For
     * example, {"a":1} steps through BEGIN_OBJECT, NAME, NUMBER and END_OBJECT and then returns
     * true, while {"a": reaches the end of input and returns false.
     */
    private static boolean isJsonValid(Reader json) {
        try {
            final JsonReader reader = new JsonReader(json);
            while (true) {
                JsonToken token = reader.peek();
                if (token == JsonToken.END_DOCUMENT || token == null) {
                    break;
                }
                switch (token) {
                    case BEGIN_ARRAY:
                        reader.beginArray();
                        break;
                    case END_ARRAY:
                        reader.endArray();
                        break;
                    case BEGIN_OBJECT:
                        reader.beginObject();
                        break;
                    case END_OBJECT:
                        reader.endObject();
                        break;
                    case NAME:
                        reader.nextName();
                        break;
                    case STRING:
                    case NUMBER:
                    case BOOLEAN:
                    case NULL:
                        reader.skipValue();
                        break;
                    case END_DOCUMENT:
                        return true;
                    default:
                        throw new AssertionError(token);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void createLog(String message, final int requestedLogType) {
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getScreenResolution() {
        // Width comes first, so a display 1080 pixels wide and 2340 high gives "1080x2340".
        return String.format("%sx%s", getScreenWidth(), getScreenHeight());
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
