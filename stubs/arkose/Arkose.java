/*
 * Stand-in for the Arkose captcha SDK's entry point (renamed package arkose; the SDK is not served
 * by Maven Central): a new enforcement challenge for an activity.
 */
package arkose;

import android.app.Activity;

public final class Arkose {
    private Arkose() {
    }

    public static EnforcementChallenge with(Activity activity) {
        return new EnforcementChallenge();
    }
}
