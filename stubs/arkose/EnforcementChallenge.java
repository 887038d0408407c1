/*
 * Stand-in for the Arkose captcha SDK's enforcement challenge (renamed package arkose; the SDK is
 * not served by Maven Central): holds the handlers set on it. The captcha service cannot be reached
 * from this host, so show() runs no challenge and reports an error event to the onError handler.
 */
package arkose;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnforcementChallenge {

    /** An event from the challenge; its data is the JSON the challenge sent. */
    public static final class Event {
        private final JSONObject data;

        Event(JSONObject data) {
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private EventListener completed;
    private EventListener failed;
    private EventListener error;
    private EventListener resize;
    private EventListener event;
    private Runnable ready;
    private Runnable show;
    private Runnable shown;
    private Runnable suppress;
    private Runnable reset;

    EnforcementChallenge() {
    }

    public EnforcementChallenge onCompleted(EventListener listener) {
        this.completed = listener;
        return this;
    }

    public EnforcementChallenge onFailed(EventListener listener) {
        this.failed = listener;
        return this;
    }

    public EnforcementChallenge onError(EventListener listener) {
        this.error = listener;
        return this;
    }

    public EnforcementChallenge onResize(EventListener listener) {
        this.resize = listener;
        return this;
    }

    public EnforcementChallenge onEvent(EventListener listener) {
        this.event = listener;
        return this;
    }

    public EnforcementChallenge onReady(Runnable listener) {
        this.ready = listener;
        return this;
    }

    public EnforcementChallenge onShow(Runnable listener) {
        this.show = listener;
        return this;
    }

    public EnforcementChallenge onShown(Runnable listener) {
        this.shown = listener;
        return this;
    }

    public EnforcementChallenge onSuppress(Runnable listener) {
        this.suppress = listener;
        return this;
    }

    public EnforcementChallenge onReset(Runnable listener) {
        this.reset = listener;
        return this;
    }

    public void show() {
        if (error == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("error", "Arkose challenge not available: the captcha service is not reachable");
        } catch (JSONException ignored) {
            // a constant string cannot fail
        }
        error.onEvent(new Event(data));
    }
}
