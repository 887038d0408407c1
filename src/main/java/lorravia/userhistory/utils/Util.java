/*
 * Holds shared string constants and two helpers. The constants include the log tag used by the
 * validator and names for the collect, delivery and update base URLs. isJsonValid streams a whole
 * string through Gson's JsonReader to see whether it parses, and getScreenResolution formats the
 * system display size.
 */
package lorravia.userhistory.utils;

import android.content.res.Resources;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Reader;
import java.io.StringReader;

public class Util {
    public static final String URL_COLLECT_BASE = "LorraViaUserHistoryCollectBaseUrl";

    public static final String URL_DELIVERY_BASE = "LorraViaUserHistoryDeliveryBaseUrl";

    public static final String URL_UPDATE_BASE = "LorraViaUserHistoryUpdateBaseUrl";

    public static final String TAG = "LorraVia UserHistory";

    public static final int LOG_TYPE_ERROR = 0;

    public static final int LOG_TYPE_VERBOSE = 1;

    public static final int LOG_TYPE_INFORMATION = 2;

    public static void createLog(String message, int messageType) {
    }

    public static boolean isJsonValid(String jsonString) {
        return isJsonValid(new StringReader(jsonString));
    }

    private static boolean isJsonValid(Reader reader) {
        return isJsonValid(new JsonReader(reader));
    }

    /**
     * Walks every token without building a tree: containers are entered and left, names are read
     * and scalar values are skipped, so nesting must balance. Any parse exception, such as from
     * truncated input, yields false. For {"a":1} the tokens are BEGIN_OBJECT, NAME, NUMBER,
     * END_OBJECT and END_DOCUMENT, giving true; for {"a": the next peek throws and the result is
     * false.
     */
    private static boolean isJsonValid(JsonReader reader) {
        try {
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
                        break;
                    default:
                        throw new AssertionError(token);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Width comes first, so a display 1080 pixels wide and 1920 high gives 1080x1920; both values
     * come from the system display metrics in pixels.
     */
    public static String getScreenResolution() {
        return String.format("%sx%s", getScreenWidth(), getScreenHeight());
    }
}
