/*
 * Shows a fixed "View creation error" message through the fragment's error display when run.
 */
package challenge;

public final class ViewErrorReporter implements Runnable {
    public final ChallengeFragment fragment;

    public ViewErrorReporter(ChallengeFragment challengeFragment) {
        this.fragment = challengeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.showError("View creation error");
    }
}
