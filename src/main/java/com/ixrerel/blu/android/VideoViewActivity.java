/*
 * Plays the video at the 'url' intent extra in a VideoView with a black TrailerMediaController
 * anchored to it, showing the loading view until the player is prepared. Playback starts in the
 * prepared listener, and the activity finishes when the video completes; exceptions during setup
 * are logged and the screen stays open.
 */
package com.ixrerel.blu.android;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.views.LoadingView;

/**
 * Plays a trailer in a VideoView.
 */

public class VideoViewActivity extends BaseActivity {

    private VideoView videoView;
    private LoadingView loadingView;

    /**
     * Holds the same object as this and is passed to TrailerMediaController alongside it.
     */
    private VideoViewActivity self;

    private String url;

    @Override
    protected String getScreenName () {
        return App.getInstance().getString(R.string.ga_screen_name_trailer);
    }


    @Override
    protected void hideLoading () {
        loadingView.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback_trailer);
        self = this;
        // A missing extra leaves url null, which Uri.parse rejects; the catch below logs that, and
        // the loading view stays visible.
        url = getIntent().getStringExtra("url");
        videoView = (VideoView) findViewById(R.id.vw_trailer);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        loadingView.setVisibility(View.VISIBLE);

        try {


            //Creating MediaController
            MediaController mediaController = new TrailerMediaController(this, self);
            mediaController.setBackgroundColor(ContextCompat.getColor(this, R.color.blackColor));
            mediaController.setAnchorView(videoView);

            //specify the location of media file
            Uri uri = Uri.parse(url);

            //Setting MediaController and URI
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            Log.e("#VideoViewUrl", uri.toString());
            videoView.requestFocus();

            videoView.setOnPreparedListener(mp -> {
                loadingView.setVisibility(View.GONE);
                videoView.start(); //video start should play here
            });

            videoView.setOnCompletionListener(mp -> finish());

        } catch (Exception e) {
            // Adding "" turns a null exception message into the text "null" for the log call.
            Log.e("Error", e.getMessage() + "");
            e.printStackTrace();
        }

    }
}
