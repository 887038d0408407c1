/*
 * Plays a walkthrough video from the session config full screen on a TextureView, then opens
 * LandingActivity with extraFromInit set and finishes. Playback waits for the texture surface:
 * onSurfaceTextureAvailable creates the MediaPlayer, and startPlayback sets the source and
 * listeners and prepares asynchronously. Completion, the Next button, a setup error or an empty
 * video URL all lead to skipToLanding, which releases the player first. The player pauses and
 * resumes with the activity and is released on destroy.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import managers.SessionManager2;

public class VideoLandingPageActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private MediaPlayer player;
    private Button nextButton;
    /**
     * True for two seconds after a first back press; a second press in that window exits the app.
     */
    private boolean exitPending;

    /**
     * Video size as reported by the player, kept as floats so the scale ratios below are not
     * integer divisions.
     */
    private float videoWidth;
    private float videoHeight;

    private void bindViews () {
        textureView = (TextureView) findViewById(R.id.texture_view_landing_page);
        nextButton = (Button) findViewById(R.id.bt_video_landing_next);

        textureView.setSurfaceTextureListener(this);
        nextButton.setOnClickListener(v -> skipToLanding());
    }


    private void startPlayback () {
        try {
            // Any caught exception from setting the source or preparing sends the user on to the
            // landing screen instead of staying on a blank surface.
            player.setDataSource(SessionManager2.getInstance().getConfig().getWalkthruUrl());
            player.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                videoWidth = width;
                videoHeight = height;

                fitVideoToView();
            });
            player.setOnCompletionListener(mediaPlayer -> skipToLanding());
            // start waits for onPrepared because prepareAsync returns before the stream is ready.
            player.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException exception) {
            exception.printStackTrace();
            skipToLanding();
        }
    }
    
    private void fitVideoToView() {
        float viewWidth = getThemeResId();
        float viewHeight = getAccentResId();
        
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        
        // Scales depend on whether both video sides are larger, both smaller, or mixed; in the
        // mixed case one axis is stretched by the ratio of the two aspect ratios. For a 1000x500
        // view and an 800x600 video, scaleY = (1000/800)/(500/600) = 1.25/0.833 = 1.5 and scaleX
        // stays 1.
        if (videoWidth > viewWidth && videoHeight > viewHeight) {
            scaleX = videoWidth / viewWidth;
            scaleY = videoHeight / viewHeight;
        } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
            scaleY = viewWidth / videoWidth;
            scaleX = viewHeight / videoHeight;
        } else if (viewWidth > videoWidth) {
            scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
        } else if (viewHeight > videoHeight) {
            scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
        }
        
        // Calculate pivot points, in our case crop from center
        int pivotPointX = (int) (viewWidth / 2f);
        int pivotPointY = (int) (viewHeight / 2f);
        
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
        
        // setTransform changes how the texture is drawn inside the view, not the view's bounds.
        textureView.setTransform(matrix);
    }

    private void skipToLanding () {
        // The null check covers calls before any surface was available, such as the empty-URL path
        // in onCreate, and a player already released.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        Intent landingIntent = new Intent(VideoLandingPageActivity.this, LandingActivity.class);
        landingIntent.putExtra("extraFromInit", true);
        startActivity(landingIntent);

        finish();
    }


    @Override
    protected String getScreenName () {
        return App.getInstance().getString(R.string.ga_screen_name_video_landing);
    }


    @Override
    protected void hideLoading () {
    }


    @Override
    public void onBackPressed () {
        if (exitPending) {
            finish();
            System.exit(0);
        }

        exitPending = true;

        Snackbar.make(findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.toExitPress), Snackbar.LENGTH_SHORT).show();

        // The no-argument Handler uses this thread's looper, the UI thread here, so the reset runs
        // on the main thread two seconds later.
        new Handler().postDelayed(() -> exitPending = false, 2000);
    }


    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window may extend past the screen's
        // usual limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_landing_page);

        // finish() does not stop onCreate, so bindViews still runs after
        // skipping.
        if (TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getWalkthruUrl()))
            skipToLanding();

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        // The player exists only after the surface is available and is nulled on skip, so pause
        // and resume check it first.
        if (player != null)
            player.pause();
    }


    @Override
    protected void onResume () {
        super.onResume();
        if (player != null)
            player.start();
    }


    @Override
    public void onSurfaceTextureAvailable (SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);

        // A new player is created each time a surface becomes available and is drawn onto that
        // surface.
        player = new MediaPlayer();
        player.setSurface(surface);

        startPlayback();
    }


    @Override
    public boolean onSurfaceTextureDestroyed (SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself when it
        // is destroyed.
        return false;
    }


    @Override
    public void onSurfaceTextureSizeChanged (SurfaceTexture surfaceTexture, int i, int i1) {
    }


    @Override
    public void onSurfaceTextureUpdated (SurfaceTexture surfaceTexture) {
    }
}
