/*
 * A lazily created singleton that keeps one gateway answer in memory only. The answer is lost when
 * the process dies, and the holder starts out as null again.
 */
package app.core;

import com.ixrerel.blu.android.retrofitagw.model.ArkoseVisible;

/**
 * Which screens show the Arkose captcha (login, forgot password...), as the gateway answered at
 * start-up; null until then, and the screens skip the captcha while it is null.
 */
public class ArkoseVisibleHolder {
    private static ArkoseVisibleHolder instance;

    private ArkoseVisible arkoseVisible;

    private ArkoseVisibleHolder() {
    }

    public static synchronized ArkoseVisibleHolder getInstance() {
        if (instance == null) {
            instance = new ArkoseVisibleHolder();
        }
        return instance;
    }

    public ArkoseVisible getArkoseVisible() {
        return arkoseVisible;
    }

    public void setArkoseVisible(ArkoseVisible arkoseVisible) {
        // Passing null restores the state in which the screens skip the captcha.
        this.arkoseVisible = arkoseVisible;
    }
}
