/*
 * Loads the session that was saved as JSON under one key of the private "session" preferences and
 * maps it to Session with Gson. A missing key and a record Gson cannot parse both give null, so
 * callers must treat null as "no session" rather than as an error.
 */
package provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import model.Session;

/**
 * Reads the stored session (a JSON object in the app's "session" preferences) for
 * storage.SessionManager2.
 */
public final class SessionProvider {

    private static final String PREFS_NAME = "session";
    private static final String KEY_SESSION = "session";

    private SessionProvider() {
    }

    /**
     * Returns the stored session, or null when none is stored or it cannot be read.
     */
    public static Session load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SESSION, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Session.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
