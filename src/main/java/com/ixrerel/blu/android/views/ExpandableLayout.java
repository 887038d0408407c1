/*
 * Animates the first child's layout height between 0 and its measured full height, and sets
 * expanded to the target state the moment toggle starts. At the end of a run the child returns to
 * wrap-content height, becomes visible or gone, and the listener is told. A run cancelled by a
 * newer toggle skips that step. Any further children are laid out by FrameLayout but never
 * animated.
 */
package com.ixrerel.blu.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A container that shows or hides its content (its first child) with a height animation. It
 * starts collapsed; toggle() switches between the two states and reports the progress and the end
 * of each switch to the expand listener.
 */
public class ExpandableLayout extends FrameLayout {

    public interface OnExpandListener {
        /**
         * Called during the animation with the share of the content that is shown (0..1).
         */
        void onExpandOffset(ExpandableLayout view, View child, float offset, boolean isExpand);

        /**
         * Called when a toggle has finished, with the new state.
         */
        void onToggle(ExpandableLayout view, View child, boolean isExpand);
    }

    /**
     * Length of one expand or collapse, in milliseconds.
     */
    private static final long DURATION = 200L;

    private boolean expanded;
    private ValueAnimator animator;
    private OnExpandListener onExpandListener;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getContent();
        // Matches the collapsed start state, so the content is already gone at the first layout.
        if (child != null && !expanded) {
            child.setVisibility(GONE);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.onExpandListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Same answer as isExpanded.
     */
    public boolean isExpand() {
        return expanded;
    }

    public void toggle() {
        final View child = getContent();
        if (child == null) {
            return;
        }
        // Stops a run still in progress; the new run starts from the full 0 or 1 end, not from the
        // height the old run had reached.
        if (animator != null) {
            animator.cancel();
        }
        // Set before animating, so isExpanded already reports the target while the height is still
        // changing.
        final boolean expand = !expanded;
        expanded = expand;

        // Measures at the inner width so wrapped text gives the right height, e.g. a 360 px view
        // with 16 px padding on each side measures at exactly 328 px; before layout the width is 0
        // and the child is measured unconstrained.
        int width = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
        child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int fullHeight = child.getMeasuredHeight();

        // Visible in both directions so a collapse can be seen shrinking; the child is set gone
        // only at the end.
        child.setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(expand ? 0f : 1f, expand ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float offset = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // E.g. a full height of 300 px at offset 0.5 gives 150 px.
            params.height = (int) (fullHeight * offset);
            child.setLayoutParams(params);
            if (onExpandListener != null) {
                onExpandListener.onExpandOffset(this, child, offset, expand);
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled run from applying its final state over the newer run.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) {
                    return;
                }
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Back to wrap-content so the expanded child follows later content changes instead
                // of keeping the measured height.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                child.setLayoutParams(params);
                child.setVisibility(expand ? VISIBLE : GONE);
                if (onExpandListener != null) {
                    onExpandListener.onToggle(ExpandableLayout.this, child, expand);
                }
            }
        });
        animator.start();
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
