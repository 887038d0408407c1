/*
 * Stand-in for the Arkose captcha SDK's challenge launcher (renamed package arkose; the SDK is not
 * served by Maven Central). The captcha service cannot be reached from this host, so a started
 * challenge is never solved: the callback's onFailure runs on the main thread with a message saying
 * so, and the app takes its own failure path.
 */
package arkose;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ArkoseChallenge {
    private final Activity activity;

    private ArkoseChallenge(Activity activity) {
        this.activity = activity;
    }

    public void start(ArkoseCallback callback, String apiKey) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure("Arkose challenge not available: the captcha service is not reachable"));
    }

    public static final class ArkoseBuilder {
        private final Activity activity;

        public ArkoseBuilder(Activity activity) {
            this.activity = activity;
        }

        public ArkoseChallenge build() {
            return new ArkoseChallenge(activity);
        }
    }
}
