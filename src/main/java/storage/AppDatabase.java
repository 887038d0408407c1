/*
 * Keeps one user record as Gson JSON in the "app_database" private preferences and hands it out
 * through a singleton created on first use. All access methods are synchronized on the instance,
 * so a read never interleaves with a save or a clear on another thread. apply() updates the
 * in-memory preferences at once and writes them to disk later. getInstance needs App to exist
 * already, because it takes App's application context.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.model.User;

/**
 * The account record that the app shares with its sibling apps through
 * providers.AccountProvider: one user with an access and a refresh token, kept in private
 * preferences of its own, apart from the session (managers.SessionManager2). It stores the token
 * values it is given as they are; the provider encrypts them before saving.
 */
public class AppDatabase {

    private static final String PREFERENCES_NAME = "app_database";
    private static final String KEY_USER = "user";

    private static AppDatabase instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private AppDatabase(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase(App.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored user; an empty user (no tokens) when none is stored or the record is unreadable.
     */
    public synchronized User getUser() {
        String json = preferences.getString(KEY_USER, null);
        if (json != null) {
            try {
                // fromJson may yield null, which falls through to the empty user just like a
                // missing record.
                User user = gson.fromJson(json, User.class);
                if (user != null) {
                    return user;
                }
            } catch (JsonParseException ignored) {
                // An unreadable record counts as no user.
            }
        }
        // A fresh User is made on each call, so changing it stores nothing until it is passed to
        // saveUser.
        return new User();
    }

    public synchronized void saveUser(User user) {
        // Saving null removes the record, so a later getUser returns an empty user.
        if (user == null) {
            clearUser();
            return;
        }
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /**
     * Replaces the stored record with the given user, as saveUser does.
     */
    public synchronized void updateUser(User user) {
        saveUser(user);
    }

    public synchronized void clearUser() {
        preferences.edit().remove(KEY_USER).apply();
    }
}
