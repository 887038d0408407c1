/*
 * Sends a "user-login" event that has no fields of its own. Its payload is the base fields read
 * from the shared base at construction, minus the keys removed before posting.
 */
package lorravia.statsv3.model;

import android.os.AsyncTask;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class UserLogin extends Base {
    private static final String URL_USER_LOGIN = "user-login";

    public void sendUserLogin() {

        ModelValidator validator = new ModelValidator(this);

        // Validation runs before the JSON is built, so a failed check skips the parsing and
        // trimming.
        if (validator.validate()) {
            // A new instance is needed for each send, since an AsyncTask can be executed only
            // once.
            AsyncTask<String, Void, String> asyncTask = new StatsConnection();

            // Screen and user fields are not part of this event's payload
            String jsonString = new Gson().toJson(this);
            JsonElement jsonElements = new JsonParser().parse(jsonString);
            jsonElements.getAsJsonObject().remove("sn");
            jsonElements.getAsJsonObject().remove("sr");
            jsonElements.getAsJsonObject().remove("trig");
            jsonElements.getAsJsonObject().remove("uui");

            asyncTask.execute(URL_USER_LOGIN, jsonElements.toString(), getClass().getSimpleName());
        }
    }

    UserLogin() {
        super(LorraViaStats.getInstance().getBase().uponBase());
    }

    public static class Builder {
        String screenName;

        /**
         * Besides keeping the name, this pushes it through a builder of the shared base. The
         * UserLogin constructor reads that base, so call this before build().
         */
        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            LorraViaStats.getInstance().getBase().uponBase().setScreenName(screenName).build();
            return this;
        }

        /**
         * Takes no values from this builder. All content comes from the shared base read in the
         * constructor.
         */
        public UserLogin build() {
            return new UserLogin();
        }
    }
}
