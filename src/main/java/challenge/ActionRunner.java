/*
 * Runs a challenge event's processing step and then reveals the fragment's content; an exception
 * from either step becomes an error display carrying the exception's message.
 */
package challenge;

import event.ChallengeEvent;

public final class ActionRunner implements Runnable {
    public final ChallengeFragment fragment;
    public final ChallengeEvent action;

    public ActionRunner(ChallengeFragment challengeFragment, ChallengeEvent challengeEvent) {
        this.fragment = challengeFragment;
        this.action = challengeEvent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            ChallengeEvent challengeEvent = this.action;
            challengeEvent.process();
            ChallengeFragment challengeFragment = this.fragment;
            challengeFragment.showContent();
        } catch (Exception e) {
            // If processing throws, showContent is never reached, so the error display replaces
            // the content.
            this.fragment.showError(e.getMessage());
        }
    }
}
