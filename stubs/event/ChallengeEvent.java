/*
 * Stand-in for the Arkose captcha SDK's challenge event (the SDK is not served by Maven Central):
 * an event the challenge page sends, with its JSON data. process() checks it; the app's vendored
 * challenge/* runnables call it and the layout data it carries.
 */
package event;

import org.json.JSONObject;

public class ChallengeEvent {
    private final JSONObject data;

    public ChallengeEvent(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    public JSONObject getData() {
        return data;
    }

    /** Throws when the page reported an error in this event, with the page's message. */
    public void process() throws Exception {
        if (data.has("error")) {
            throw new Exception(data.optString("error"));
        }
    }
}
