/*
 * Sends a named custom event, with an optional value of any type, to the event endpoint together
 * with the shared Base fields. Gson serializes the value from its runtime type, so a number,
 * string or map each appear in their matching JSON form. A Base must be registered in
 * LorraViaStats before build.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;
import lorravia.stats.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Event extends Base {
    private static final String URL_EVENT = "event";

    @SerializedName("en")
    @Required
    private String eventName;

    /**
     * Not marked Required; with Gson's default settings a null value is left out of the JSON.
     */
    @SerializedName("ev")
    private Object eventValue;

    Event(EventBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (builder != null) {
            eventName = builder.eventName;
            eventValue = builder.eventValue;
        }
    }

    public void sendEvent() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            statsConnection.execute(URL_EVENT, new Gson().toJson(this), Event.class.getSimpleName());
        }
    }

    public EventBuilder uponEvent() {
        return new EventBuilder().
                setEventName(eventName).
                setEventValue(eventValue);
    }

    public static class EventBuilder {

        private String eventName;
        private Object eventValue;

        public Event build() {
            return new Event(this);
        }

        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }
        public EventBuilder setEventValue(Object eventValue) {
            this.eventValue = eventValue;
            return this;
        }
        /**
         * Rebuilds the shared Base with the given id instead of storing it here. It must be called
         * before build for this Event to carry the id, and setVodType works the same way.
         */
        public EventBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }
        public EventBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }
    }
}
