/*
 * Reveals the fragment's content view. It first plays the entrance animation named by animationRes
 * when one is set and the fragment has a context, and it shows the spinner when showSpinner is
 * set.
 */
package challenge;

import android.content.res.Resources;
import android.view.animation.AnimationUtils;

import util.log.Logger;

public final class AnimationStarter implements Runnable {
    public final ChallengeFragment fragment;

    public AnimationStarter(ChallengeFragment challengeFragment) {
        this.fragment = challengeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChallengeFragment f = this.fragment;
        // An id of 0 or below means no animation; without a context loadAnimation cannot run, so
        // both cases skip to showing the view.
        if (f.animationRes > 0 && f.getContext() != null) {
            try {
                this.fragment.contentView.startAnimation(AnimationUtils.loadAnimation(this.fragment.getContext(), this.fragment.animationRes));
            } catch (Resources.NotFoundException e) {
                // A missing animation resource is only logged, and the view is still shown without
                // animation.
                Logger.log(4, "ChallengeFragment", e.toString(), new Throwable[0]);
            }
        }
        ChallengeFragment challenge = this.fragment;
        if (challenge.showSpinner) {
            challenge.spinner.setVisibility(0);
            if (this.fragment.getDialog() != null && this.fragment.getDialog().getWindow() != null) {
                // Value 2 is FLAG_DIM_BEHIND, passed as both flags and mask, so the dialog dims
                // what lies behind it while the spinner shows.
                this.fragment.getDialog().getWindow().setFlags(2, 2);
            }
        }
        // 0 is View.VISIBLE; this runs whether or not the animation loaded.
        this.fragment.contentView.setVisibility(0);
    }
}
