package com.ixrerel.blu.android;

import android.graphics.Bitmap;

import com.ixrerel.blu.android.application.App;

import unnamed.ImageTarget;
import unnamed.ImageTransition;

/**
 * Receives the loaded poster bitmap and saves it through App.saveBitmap under the series' poster
 * image value.
 */
class PosterImageTarget extends ImageTarget<Bitmap> {

    final SeriesDetailActivity activity;

    PosterImageTarget(SeriesDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition) {
        App.getInstance().saveBitmap(activity.activity, resource, activity.series.getPosterImage());
    }

}
