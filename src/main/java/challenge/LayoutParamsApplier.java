/*
 * Applies layout parameters that the fragment builds from a challenge event to the web view; a
 * failure while building or setting them is printed, and the current layout stays.
 */
package challenge;

import event.ChallengeEvent;

public final class LayoutParamsApplier implements Runnable {
    public final ChallengeFragment fragment;
    public final ChallengeEvent layoutConfig;

    public LayoutParamsApplier(ChallengeFragment challengeFragment, ChallengeEvent challengeEvent) {
        this.fragment = challengeFragment;
        this.layoutConfig = challengeEvent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.fragment.webView.setLayoutParams(this.fragment.createLayoutParams(this.layoutConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
