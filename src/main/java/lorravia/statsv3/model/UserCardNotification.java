/*
 * Builds and sends a "user-card-notification" event made of an action and a notification type, set
 * over base fields copied from the shared base. The constructor is private, so instances come only
 * from Builder.build(). sendUserCardNotification() validates the object and posts its complete
 * Gson JSON.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * used for tracking user's interaction with notification cards
 */
public class UserCardNotification extends Base {

    /**
     * These are public values that callers can pass to Builder.setAction. setAction stores any
     * String, so nothing here limits the action to these three.
     */
    public static final String ACTION_CLICK = "notification_click";
    public static final String ACTION_DISMISS = "notification_dismiss";
    public static final String ACTION_SHOW = "notification_show";

    private static final String URL_USER_CARD_NOTIFICATION = "user-card-notification";

    /**
     * ACTION_SHOW "notification_show"
     * ACTION_CLICK "notification_click"
     * ACTION_DISMISS "notification_dismiss"
     */
    @Required
    @SerializedName("ac")
    private String action;

    @Required
    @SerializedName("nt")
    private String notificationType;

    public void sendUserCardNotification() {

        ModelValidator validator = new ModelValidator(this);

        if (validator.validate()) {

            new StatsConnection().execute(URL_USER_CARD_NOTIFICATION, new Gson().toJson
                    (this), getClass().getSimpleName());
        }
    }

    /**
     * Private, so the nested Builder is the only way to make an instance. The base fields are read
     * from the shared base at this point.
     */
    private UserCardNotification(Builder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.action = builder.action;
            this.notificationType = builder.notificationType;
        }
    }

    public static class Builder {
        String action;
        String notificationType;

        public UserCardNotification build() {
            return new UserCardNotification(this);
        }

        /**
         * Stores the value as given, with no check against the ACTION_ constants.
         */
        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setNotificationType(String notificationType) {
            this.notificationType = notificationType;
            return this;
        }
    }
}
