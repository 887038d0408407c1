/*
 * Hides the fragment's content view when run; 8 is View.GONE, so the view also stops taking layout
 * space.
 */
package challenge;

public final class ViewHider implements Runnable {
    public final ChallengeFragment fragment;

    public ViewHider(ChallengeFragment challengeFragment) {
        this.fragment = challengeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.contentView.setVisibility(8);
    }
}
