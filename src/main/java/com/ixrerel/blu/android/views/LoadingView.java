/*
 * Shows a looping Lottie animation centered inside a gesture overlay, and plays or pauses it as
 * the view's visibility changes. Each constructor runs initView, which adds the animation as a
 * child and registers a global-layout listener. The view's tag holds the last visibility that
 * listener saw, so it acts only when visibility differs from it.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

public class LoadingView extends GestureOverlayView {
    private LottieAnimationView loadingAnimation;

    public LoadingView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LoadingView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView (Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        loadingAnimation = new LottieAnimationView(context);
        loadingAnimation.setAnimation(R.raw.loading);
        loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        loadingAnimation.setLayoutParams(new FrameLayout.LayoutParams(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.initLogoWidth)), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(loadingAnimation);

        // Seeding the tag with the current visibility means the listener reacts only to later
        // changes, not to the first layout pass.
        setTag(getVisibility());

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The cast unboxes the Integer stored by setTag; a change to INVISIBLE updates the tag
            // but neither plays nor pauses.
            if ((int) getTag() != getVisibility()) {
                setTag(getVisibility());

                if (getVisibility() == View.VISIBLE)
                    loadingAnimation.playAnimation();

                if (getVisibility() == View.GONE)
                    loadingAnimation.pauseAnimation();
            }
        });
    }
}
