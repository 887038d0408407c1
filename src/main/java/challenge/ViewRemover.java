/*
 * Hides the overlay (8 is View.GONE) and then detaches it from its container, reaching both
 * through the challenge view's fragment.
 */
package challenge;

public final class ViewRemover implements Runnable {
    public final ChallengeView fragment;

    public ViewRemover(ChallengeView challengeView) {
        this.fragment = challengeView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.fragment.overlay.setVisibility(8);
        ChallengeFragment challenge = this.fragment.fragment;
        challenge.container.removeView(challenge.overlay);
    }
}
