/*
 * Plays one on-demand asset or one channel stream through a DRMPlayer, full screen in sensor
 * landscape, and closes itself when playback completes or when the user dismisses the error dialog
 * after a failure. onCreate builds the player views, the player and a fatal-error dialog whose OK
 * button finishes the activity. onResume then either resumes the existing player or reads the
 * current intent and starts playback, and onNewIntent restarts playback from a new intent. Each
 * failure callback posts its work to the main looper, where it sets the dialog message, sends an
 * analytics event and shows the dialog. Many fields are static, so screen size, the database, the
 * subtitle list and the player are reached through the class rather than an instance.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.androidutil.DRMPlayer;
import com.syrelio.androidutil.DRMPlayerGUI;
import com.syrelio.androidutil.DRMPlayerListener;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.Heartbeat;

import java.util.ArrayList;

public class PlaybackActivityForVod extends Activity implements DRMPlayerListener {

    /**
     * Set in onCreate; act and ctx always point at the most recently created instance and its
     * application context.
     */
    public static EasyTracker easyTracker = null;
    public static Context ctx;
    public static MyDbSQLite db;
    /**
     * Display size in pixels, measured in onCreate before the landscape orientation is requested.
     */
    public static int height, width;

    public static String subtitleUrl = null;
    public static String orjSubtitleUrl = null;
    /**
     * Rebuilt by each handleIntent from subtitleUrl then orjSubtitleUrl, skipping nulls, so it
     * holds zero, one or two entries.
     */
    public static ArrayList<String> subtitlesUrlArray = new ArrayList<String>();

    public static PlaybackActivityForVod act;

    // Player
    private static DRMPlayer player;
    /**
     * Static like player, so creating a new instance replaces the player and GUI held for any
     * earlier one.
     */
    private static DRMPlayerGUI playerGUI;
    private SurfaceView playerParentView;
    private View playerBusyView;

    /**
     * Built once in onCreate and reused; every failure path replaces its message before showing
     * it.
     */
    private AlertDialog playerFatalErrorDialog = null;

    private String url = null;
    /**
     * -1 means unset: startPlaying uses the asset path when assetId >= 0, otherwise the channel
     * path when channelId >= 0, and starts nothing if both are negative.
     */
    private int assetId = -1, cmsId = -1, channelId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the tracker for the configured tracking ID before EasyTracker is fetched.
        GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
        easyTracker = EasyTracker.getInstance(this);

        act = this;
        ctx = getApplicationContext();

        db = new MyDbSQLite(ctx);

        // Reads the current display size in pixels into the static height and width fields.
        DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

        // Full screen with the screen kept on for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setGravity(Gravity.CENTER);

        setContentView(R.layout.activity_playback_vod);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        playerParentView = (SurfaceView) this.findViewById(R.id.playbackPlayerParentView);
        playerBusyView = this.findViewById(R.id.playbackPlayerBusyView);
        playerGUI = (DRMPlayerGUI) this.findViewById(R.id.playbackPlayerGUI);
        playerGUI.hideSoftKeys();

        // The player renders into the SurfaceView and drives the GUI, using the user record from
        // the local database.
        player = new DRMPlayer(db.getUser(), playerParentView, playerGUI);

        // The activity is already full screen, so the GUI's fullscreen toggle is hidden; it is a
        // static view on DRMPlayerGUI.
        DRMPlayerGUI.mBtnFullscreen.setVisibility(View.GONE);

        // Create player fatal error dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Left empty here; each failure callback sets the real message before calling show.
        alertDialogBuilder.setMessage("");
        // Not cancelable, so the only way out is OK, which finishes the activity.
        alertDialogBuilder.setCancelable(false);
        String text = getResources().getString(R.string.dialogButtonOK);
        alertDialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        playerFatalErrorDialog = alertDialogBuilder.create();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        IxreRelBLUApplication.activityResumed();
        // Short-circuits: with no player, or when resumePlayer returns false, playback restarts
        // from the current intent, which after onCreate is the launch intent.
        if (player == null || !player.resumePlayer()) {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onPause() {
        IxreRelBLUApplication.activityPaused();
        // Pauses before super.onPause so playback stops while the activity still counts as
        // resumed.
        if (player != null) player.pausePlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops playback before the activity is torn down.
        if (player != null) player.stopPlaying();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is called, so a later onResume that falls back to getIntent() replays this
        // intent, not the original one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Get Extras
        url = intent.getStringExtra("url");
        // String extras become null when absent, while the int extras below default to the current
        // field values, so a missing id keeps the value from an earlier intent.
        subtitleUrl = intent.getStringExtra("subtitleUrl");
        orjSubtitleUrl = intent.getStringExtra("orjSubtitleUrl");
        assetId = intent.getIntExtra("assetId", assetId);
        cmsId = intent.getIntExtra("cmsId", cmsId);
        channelId = intent.getIntExtra("channelId", channelId);

        // Cleared first so subtitles from a previous intent are not carried over.
        subtitlesUrlArray.clear();
        if (subtitleUrl!=null) subtitlesUrlArray.add(subtitleUrl);
        if (orjSubtitleUrl!=null) subtitlesUrlArray.add(orjSubtitleUrl);
        startPlaying();
    }

    private void startPlaying() {
        // Stops any running playback so a new intent never overlaps the old stream.
        player.stopPlaying();

        // The asset path wins when both an asset id and a channel id are set.
        if (assetId >= 0) {
            this.player.startPlayingURL(url, subtitleUrl, assetId, cmsId, this);
        } else if (channelId >= 0) {
            this.player.startPlayingURL(url, channelId, this);
        }
    }

    /////////////////// Implementation Of PlayerListener /////////////////
    /////////// Interface PlayerListener
    public void onPlaybackFailed(final DRMPlayer player, final int errorCode ) {
        // Dialog and resource work is posted to the main looper, so it runs on the UI thread
        // whatever thread reports the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String text;
                // Widened to long before scaling; e.g. errorCode 3 becomes 3*100-10 = 290, then
                // 290*100-74 = 28926.
                long err = errorCode;
                err = err * 100 - 10;
                err = err * 100 - 74;

                // The scaled code is appended to the localized player-failed message.
                text = ApplicationConfiguration.appendErrorCodeToMessage(PlaybackActivityForVod.this, err,
                        getResources().getString(R.string.playbackActivityPlayerFailed));
                (playerFatalErrorDialog).setMessage(text);
                // Event label carries the scaled code; the third field is the tracker's "&cd"
                // value turned into a string, so an unset value becomes "null".
                easyTracker.send(MapBuilder.createEvent("action_alert", "PlayerFailed "+err, easyTracker.get("&cd")+"", null).build());
                // Skips show while the activity is finishing, since a dialog cannot be shown
                // reliably on a window that is closing.
                if (!PlaybackActivityForVod.this.isFinishing()) {
                    (playerFatalErrorDialog).show();
                }
            }
        });
    }
    public void onPlaybackFailed(final DRMPlayer player, final Heartbeat heartbeat ) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Multiple sessions is checked first, then the live play window; any other
                // heartbeat failure finishes the activity with no dialog.
                if (heartbeat.hasHeartbeatFailedDueToMultipleSessions()) {
                    String text = getResources().getString(R.string.playbackActivityPlayerFailedDueToMultipleSessions);
                    (playerFatalErrorDialog).setMessage(text);
                    easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToMultipleSessions", easyTracker.get("&cd")+"", null).build());
                    if (!PlaybackActivityForVod.this.isFinishing()) {
                        (playerFatalErrorDialog).show();
                    }

                } else if (heartbeat.hasHeartbeatFailedDueToLivePlayWindow()) {
                    String text = getResources().getString(R.string.playbackActivityPlayerFailedDueToLiveWindow);
                    (playerFatalErrorDialog).setMessage(text);
                    easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToLiveWindow", easyTracker.get("&cd")+"", null).build());
                    if (!PlaybackActivityForVod.this.isFinishing()) {
                        (playerFatalErrorDialog).show();
                    }

                } else {
                    finish();
                }
            }
        });
    }
    /**
     * knownToBeRooted picks both the message and the event label: root versus not certified.
     */
    public void onPlaybackAborted(final DRMPlayer player, final boolean knownToBeRooted) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String str = getResources().getString(knownToBeRooted ? R.string.playbackActivityPlayerFailedDueToRoot : R.string.playbackActivityPlayerFailedDueToNotCertified);
                (playerFatalErrorDialog).setMessage(str);
                easyTracker.send(MapBuilder.createEvent("action_alert", (knownToBeRooted ? "FailedDueToRoot" : "FailedDueToNotCertified"), easyTracker.get("&cd")+"", null).build());
                if (!PlaybackActivityForVod.this.isFinishing()) {
                    (playerFatalErrorDialog).show();
                }
            }
        });
    }
    public void onPlaybackStartedSuccessfully() {
    }
    /**
     * Called directly rather than posted; the activity simply closes when playback ends.
     */
    public void onPlaybackCompleted( final DRMPlayer player ) {
        finish();
    }
    private void setBlocked( boolean block )
    {
        // Views are looked up again by ID; these locals shadow the fields of the same name.
        final SurfaceView playerParentView = (SurfaceView)findViewById(R.id.playbackPlayerParentView);
        playerParentView.setVisibility(block ? View.GONE : View.VISIBLE);

        final DRMPlayerGUI playerGUI = (DRMPlayerGUI)findViewById(R.id.playbackPlayerGUI);
        playerGUI.setVisibility(block ? View.GONE : View.VISIBLE);

        final View blockedView = findViewById(R.id.liveTvBlockedView);
        blockedView.setVisibility(block ? View.VISIBLE : View.GONE);

        // Only blocking stops the player; unblocking restores visibility but does not restart
        // playback.
        if (player != null && block) player.stopPlaying();
    }
    /////////////////// End of Implementation Of PlayerListener /////////////////

    @Override
    public void onStart() {
        super.onStart();
        // EasyTracker activityStart and activityStop are paired with onStart and onStop to bracket
        // this screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
