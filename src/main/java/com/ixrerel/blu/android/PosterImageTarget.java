/*
 * A Glide target that receives the loaded poster bitmap for a series detail screen. It saves the
 * bitmap through App.saveBitmap, passing the activity's activity field as context and the series'
 * poster image value.
 */
package com.ixrerel.blu.android;

import android.graphics.Bitmap;

import com.ixrerel.blu.android.application.App;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PosterImageTarget extends SimpleTarget<Bitmap> {

    final SeriesDetailActivity activity;

    PosterImageTarget(SeriesDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        App.getInstance().saveBitmap(activity.activity, resource, activity.series.getPosterImage());
    }

}
