/*
 * Runs full-screen video playback with ExoPlayer. It reads what to play from the launching intent,
 * then builds a player with track, buffer and optional DRM settings, and lets a PlayerControlView
 * drive it through the PlayerController methods. initPlayer and releasePlayer bracket each
 * content, and onResume/onPause, a new intent and playContent all go through them; a saved window
 * and position carry resume state between the two. A runnable that repeats once a second on the
 * shared handler sends heartbeats, pause and buffer statistics and progress milestones, and shows
 * the intro-skip button and the next-episode sheet. Cast, Mux and several analytics back ends are
 * fed from the same fields.
 */
package com.brivolor.exoplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import lorravia.stats.LorraViaStats;
import lorravia.stats.model.BufferWaitTime;
import lorravia.stats.model.Event;
import lorravia.stats.model.Heartbeat;
import lorravia.stats.model.Pause;
import lorravia.stats.model.PlayerBase;
import lorravia.stats.model.Seek;
import lorravia.userhistory.model.collect.Episode;
import lorravia.userhistory.model.collect.Movie;

import com.ixrerel.blu.android.PlayerRecommendationActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.cast.CustomMediaRouteButton;
import com.ixrerel.blu.android.models.stats.WidgetAnalysis;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.views.ExpandableLayout;
import com.ixrerel.blu.android.views.SquareImageView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.core.ContentCache;
import app.widget.ProgressAnimation;
import app.core.LocaleHelper;
import app.core.ApiCalls;
import com.ixrerel.blu.android.utils.DateUtils;
import app.player.PlayerAnalyticsListener;
import com.ixrerel.blu.android.utils.MemoryUtils;
import app.widget.LoadingDialogBuilder;
import app.offline2.OfflineDatabase;
import player.PlayerControlView;
import com.bumptech.glide.RequestBuilder;
import managers.AnalyticsTracker;
import managers.SessionManager2;
import router.AppRouter;
import com.mux.stats.sdk.core.model.MuxPlayerData;
import com.mux.stats.sdk.core.model.MuxVideoData;
import com.bumptech.glide.Glide;
import app.core.AnalyticsTracker2;
import app.core.AppPreferences;
import app.core.VisilabsAnalytics;
import app.base.BaseActivity;
import app.offline.CastMediaLoader;
import app.player.TrackSelectionDialog;

/**
 * Implements Player.Listener for cues and video size, SurfaceHolder.Callback to attach the video
 * surface, and PlayerController so the control view can read state and drive playback. Positions
 * passed to and from the controller are in seconds.
 */
public class PlayerActivity extends BaseActivity implements
        Player.Listener,
        SurfaceHolder.Callback,
        PlayerControlView.PlayerController
{

    /**
     * One process-wide cookie store. The static block sets its policy, and onCreate installs it as
     * the default CookieHandler only when the current default is a different object, so a
     * recreated activity does not replace it.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Created in a field initializer on the thread that builds the activity. The player's looper,
     * the heartbeat runnable and the auto-next runnable all run on it, and releasePlayer removes
     * the heartbeat from it.
     */
    private Handler handler = new Handler();
    private View rootView;
    private FrameLayout anchorView;
    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;
    private RelativeLayout settingsArea;
    TextView offlineInfoView;
    private ConstraintLayout loadingArea;
    private TextView loadingDotsView;
    private ImageButton settingsBackButton;
    private TextView contentTitleView;
    private TextView liveProgramView;
    private ImageButton backToLiveButton;
    private ImageButton qualityButton;
    private ImageButton settingsButton;
    private ImageButton chapterButton;
    private CustomMediaRouteButton castButton;
    TextView skipButton;
    /**
     * Counts 0..4 once a second, repeating, to reveal the loading dots. showLoading starts it and
     * hideLoading2 cancels it.
     */
    private ValueAnimator loadingAnimator;
    private Animation dotsAnimation;

    private ExoPlayer player;
    /**
     * Read by drmSessionManagerOrNone each time a media source asks for a DRM manager; null for
     * clear content.
     */
    private DefaultDrmSessionManager drmSessionManager;
    /**
     * True until sendVisilabsEvents has reported the first play. onNewIntent and playContent set
     * it back, so each new content is reported once.
     */
    private boolean firstPlayReport = true;
    /**
     * Rebuilt for each content by readIntent and used by buildMediaSource for every source type.
     */
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionDialog trackSelectorHelper;
    private PlayerEventListener playerListener = new PlayerEventListener();
    private PlayerAnalyticsListener analyticsListener;
    /**
     * The MediaDrm behind the current DRM manager. releaseDrm frees it, and each create*DrmManager
     * call releases the old one before opening a new one.
     */
    private FrameworkMediaDrm drmMediaDrm;
    private com.mux.stats.sdk.muxstats.MuxStatsExoPlayer muxStats;
    private MuxVideoData muxVideoData;
    private MuxPlayerData muxCustomerData;
    /**
     * Set in onCreate and returned by getInstance; it is also the Context used for dialogs, cast
     * and track selection.
     */
    static PlayerActivity instance;

    private PlayerControlView controller;
    private CastStateListener castStateListener;
    private CastSessionListener castSessionListener;

    private CastContext castContext;
    private SessionManager sessionManager;

    /**
     * Parsed from intent extras; a missing extra becomes an empty Uri rather than null.
     * downloadUri also keys every offline database lookup.
     */
    private Uri contentUri, downloadUri;
    private String drmScheme;
    /**
     * Sent as the custom value of the online license URL. It holds type, platform, item id,
     * session id, a checksum and the intent's data string.
     */
    private String streamingParams;
    private boolean drmMultiSession;

    private String castUrl;
    private String subtitleUrl;
    String contentId;
    private String parentId;
    private String contentPageUrl;
    private String playUrl;
    String contentTitle;
    private String landscapeImage;
    private String posterImage;
    private String containerUrl;
    private String vodType;
    String seriesTitle;
    private String seriesGenre;
    String episodeNumber;
    String seasonNumber;
    private String liveProgramName;

    /**
     * Seconds counted by the heartbeat runnable: pause while paused in READY, buffer wait while
     * buffering with play requested, play while actually playing. Pause and buffer counts are
     * reported and zeroed on the next playing tick.
     */
    private int pauseSeconds;
    /**
     * Counts every heartbeat tick, playing or not. A heartbeat goes out only on a playing tick
     * whose count is a multiple of the configured interval.
     */
    private int tickCount;
    private int bufferWaitSeconds;
    private int playSeconds;
    private String timerText;
    /* Extras */
    private boolean isVod = false;
    /**
     * True when readIntent finds a usable downloaded copy of a VOD item. Then the download Uri is
     * played, the stored license is used, and the quality button is hidden.
     */
    private boolean isOffline;
    boolean isEpisode = false;
    /**
     * Guard so that updateIntroSkip reveals the skip button and schedules its fade once per
     * appearance.
     */
    private boolean skipShown = false;
    /**
     * Set once the next-episode or recommendation step has fired for this content;
     * releaseForNextContent clears it.
     */
    private boolean nextShown = false;

    private ArrayList<Content> recommendations;
    /**
     * Intro and next markers of the current item, in seconds. When null, intro skip and
     * next-episode handling are off and saved watch data gets an end time of 0.
     */
    private Content.VideoTags videoTags;
    private Props props;

    /**
     * Heartbeat objects for the two stats libraries, built in initSessionStats. Each heartbeat
     * tick builds on them with the latest play and position values.
     */
    private Heartbeat heartbeat;
    private lorravia.statsv3.model.Heartbeat sessionStats;

    /**
     * Held for setTimer/getTimer callers; releasePlayer cancels and clears it.
     */
    private Timer timer;
    private Runnable progressRunnable;

    /**
     * Compared by reference in onTracksChanged so that unsupported-track warnings show once per
     * new track set. initPlayer clears it for a new player.
     */
    private Tracks lastTrackGroups;

    // Activity lifecycle
    private boolean playWhenReady;
    /**
     * Start offset in seconds, taken from the intent's contentCurrentTime. Used only when no saved
     * window exists.
     */
    private int startPosition = 0;
    /**
     * Saved window index and position in ms, written by savePlaybackPosition. C.INDEX_UNSET in
     * lastWindowIndex means nothing is saved, and initPlayer then falls back to startPosition.
     */
    private int lastWindowIndex;
    private long lastPosition;
    LoadingDialogBuilder exitDialog;
    private LoadingDialogBuilder errorDialog;
    private BottomSheetDialog nextEpisodeDialog;
    /**
     * Set true when the next-episode sheet shows. It is set false just before the next episode is
     * started, so the dismiss listener reports a plain dismiss only when the user closed the sheet
     * without playing.
     */
    private boolean autoNextEnabled = true;
    /**
     * Posted on the handler with the next tag's duration as its delay when the sheet shows;
     * dismissal removes it.
     */
    private Runnable autoNextRunnable;
    private AlertDialog qualityDialog;
    private AlertDialog chapterDialog;

    /**
     * True while the next-episode sheet is visible. STATE_ENDED finishes the activity only when
     * this is false, so the auto-next runnable still gets to play the next episode.
     */
    private boolean bottomSheetShown;

    /**
     * One-shot flags for checkProgressMilestones; releaseForNextContent resets them for each
     * content.
     */
    private boolean reported15;
    private boolean reported25;
    private boolean reported50;
    private boolean reported75;
    private boolean reported96;
    private boolean reported100;

    static {
        // Accepts cookies only from the server that set them. The native library has to be loaded
        // before getMuxEnvironmentKey can be called.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library loaded by the static block; it supplies the Mux
     * environment key.
     */
    public native String getMuxEnvironmentKey();

    /**
     * Builds the Mux player data (environment key, player name and version, a tablet or phone
     * sub-property id, and the user id) plus an empty video data object. readIntent calls it for
     * each content, and initMuxStats fills the video data later.
     */
    private void initMux() {
        this.muxCustomerData = new MuxPlayerData();
        this.muxCustomerData.setEnvironmentKey(this.getMuxEnvironmentKey());
        this.muxCustomerData.setPlayerName("ExoPlayer");
        this.muxCustomerData.setPlayerVersion("2.9.6");

        this.muxCustomerData.setSubPropertyId(App.getInstance().isTablet() ? App.getInstance().getString(R.string.mux_tablet_sub_id) : App.getInstance().getString(R.string.mux_phone_sub_id));
        this.muxCustomerData.setViewerUserId(SessionManager2.getInstance().getUser().getUserID());

        this.muxVideoData = new MuxVideoData();
    }

    /**
     * Sets up the cast button and the session listener. If the Cast framework fails to load, shown
     * by a DynamiteModule.LoadingException anywhere in the cause chain, it returns with
     * castContext still null. onResume and onPause check for that before touching cast listeners.
     * Any other runtime failure is rethrown.
     */
    private void initCast() {
        try {
            castContext = CastContext.getSharedInstance(instance);
            CastButtonFactory.setUpMediaRouteButton(instance, castButton);
            castSessionListener = new CastSessionListener();
            sessionManager = castContext.getSessionManager();
            updateCastButton(castContext.getCastState());
            // Assigned after the first updateCastButton call; onResume registers it with the cast
            // context.
            castStateListener = this::updateCastButton;
        } catch (RuntimeException exception) {
            for (Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
                if (cause instanceof DynamiteModule.LoadingException) {
                    return;
                }
            }
            throw exception;
        }
    }

    // Activity lifecycle

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // releaseForNextContent saves the old content's watch data from fields that still hold the
        // old intent's values, so it runs before setIntent. The onResume that follows calls
        // initPlayer, which reads the new intent.
        releaseForNextContent();
        firstPlayReport = true;
        setIntent(intent);
    }

    /**
     * Releases the player, which saves the current content's watch data from the fields, then
     * clears what was played of it, so that the next content starts at its own beginning.
     */
    private void releaseForNextContent() {
        releasePlayer();
        playWhenReady = true;
        nextShown = false;
        skipShown = false;
        startPosition = 0;
        tickCount = 0;
        playSeconds = 0;
        resetProgressFlags();
        // resetPosition comes last because releasePlayer has just saved a window and position.
        // Without the reset, initPlayer would resume at the old offset instead of the intent's
        // start.
        resetPosition();
    }

    /**
     * Does nothing here; this screen's loading overlay follows player states through showLoading
     * and hideLoading2.
     */
    @Override
    protected void hideProgress() {
    }

    @Override
    public int getBufferedPercent() {
        // Percent from 0 to 100 as reported by the player, or 0 when there is no player.
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Milliseconds cut to whole seconds for the controller, or 0 with no player. For example,
        // 65,400 ms gives 65.
        return player != null ? (int) player.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public int getDuration() {
        // An unknown duration is C.TIME_UNSET, which truncates to 1 as an int and so reads as 0
        // here. saveWatchData and checkNextEpisode test for that 0.
        return player != null ? (int) player.getDuration() / 1000 : 0;
    }

    @Override
    public boolean isPlaying() {
        // Reports the play request, not actual output, so it is true while buffering with play
        // requested.
        return (player != null && player.getPlayWhenReady());
    }

    /**
     * This screen has no overlay layout of its own, so the controller shows its forward and
     * rewind buttons.
     */
    @Override
    public ConstraintLayout getOverlayLayout() {
        return null;
    }

    @Override
    public boolean isAtBeginning() {
        // Positions are whole seconds, so this is true for the first 999 ms.
        return getCurrentPosition() <= 0;
    }

    /**
     * True for live content played at the live edge (within 10 s of the window end, or with no
     * known window); false for VOD and for live content the viewer has moved back in.
     */
    @Override
    public boolean isLive() {
        if (isVod) {
            return false;
        }
        if (player == null || player.getDuration() == C.TIME_UNSET) {
            return true;
        }
        // For example, a duration of 3,600,000 ms and a position of 3,595,000 ms leave 5,000 ms,
        // which counts as live.
        return player.getDuration() - player.getCurrentPosition() <= 10000;
    }

    @Override
    public boolean isReady() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public boolean isError() {
        return player != null && player.getPlayerError() != null;
    }

    /**
     * After an error the position was saved (onPlayerError), so the re-prepared source resumes
     * there.
     */
    @Override
    public void retry() {
        initPlayer();
    }

    /**
     * Called by the controller after a user pause: the watch position is stored then. The player
     * itself stays, so start resumes playback.
     */
    @Override
    public void release() {
        saveWatchData();
    }

    /**
     * Stats v3 "player-item-change": playback moves from the current content to the next item
     * (a channel picked in the controller's channel strip).
     */
    public void sendPlayItemChange2(String nextItemId, String nextItemTitle, boolean isLive) {
        new lorravia.statsv3.model.PlayItemChange.PlayItemChangeBuilder()
                .setItemId(contentId)
                .setChannel(contentTitle)
                .setLive(isLive)
                .setNextItemId(nextItemId)
                .setNextItemTitle(nextItemTitle)
                .build()
                .sendPlayItemChange();
    }

    @Override
    public void onBackPressed() {
        // Finishes without the default back handling, so finish() still sends the player-finish
        // event.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        instance = this;
        // Defaults before the first initPlayer: play when ready, and no saved window, so the
        // intent's start offset applies.
        playWhenReady = true;
        resetPosition();
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // initViews also sets up cast, which needs the cast button it looks up.
        initViews();
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues reach this method through the activity's own Player.Listener registration and go
        // straight to the subtitle view.
        if (subtitleView != null) {
            subtitleView.setCues(cues);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is torn down on every pause and rebuilt in onResume; releasePlayer saves
        // watch data and the resume position first.
        releasePlayer();
        // castContext is null when the Cast framework failed to load in initCast.
        if (castContext != null && SessionManager2.getInstance().getConfig().isChromecastAvailable()) {
            sessionManager.removeSessionManagerListener(castSessionListener);
            castContext.removeCastStateListener(castStateListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result means the request was interrupted; nothing happens and the source stays
        // unbuilt.
        if (grantResults.length == 0) {
            return;
        }
        // If granted, initPlayer runs again and this time gets past the storage check; if denied,
        // the screen closes.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer();
        } else {
            showErrorRes(R.string.error_storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the player, or re-prepares an existing one, and reads the intent again every
        // time.
        initPlayer();
        if (castContext != null && SessionManager2.getInstance().getConfig().isChromecastAvailable()) {
            sessionManager.addSessionManagerListener(castSessionListener);
            castContext.addCastStateListener(castStateListener);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int width = videoSize.width;
        int height = videoSize.height;
        float pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
        // Display ratio from pixel size and pixel aspect. For example, 1440×1080 with a pixel
        // ratio of 1.333 gives about 1.78. A zero height falls back to 1 instead of dividing by
        // zero.
        float videoAspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        aspectRatioFrame.setAspectRatio(videoAspectRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }

        // Only clears play-when-ready; the heartbeat then counts pause seconds for as long as the
        // player stays READY.
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long timeMs) {
        if (player == null) {
            return;
        }

        // The seek is reported to both stats libraries in seconds, from the position before the
        // jump.
        new Seek.SeekBuilder().setSeekFrom(getCurrentPosition()).setSeekTo((int) timeMs).build().sendSeek();
        lorravia.statsv3.model.Seek.SeekBuilder seekEvent = new lorravia.statsv3.model.Seek.SeekBuilder();
        seekEvent.setSeekFrom(getCurrentPosition());
        seekEvent.setSeekTo((int) timeMs);
        seekEvent.build().sendSeek();

        // timeMs is in seconds despite its name. The controller, the skip button and back-to-live
        // all pass seconds, and this converts them to ms.
        player.seekTo(timeMs * 1000);
        // Watch data is saved on every seek, not only on heartbeats.
        saveWatchData();

    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }

        player.setPlayWhenReady(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // The surface can be created before or after the player. initPlayer attaches it when
            // it already exists, and this covers a surface made later.
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the surface only if the player is using this one, so the player does not
            // keep rendering to a destroyed surface.
            player.clearVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    /**
     * Called on each playing second with the position in seconds. Inside the window from show up
     * to target, it reveals the skip button once and schedules a fade; past target it fades the
     * button out. All intro values are compared as seconds.
     */
    private void updateIntroSkip(int seekTo) {
        if (videoTags != null) {
            if (videoTags.getIntro() != null) {
                if (videoTags.getIntro().getDuration() > 0) {
                    if (seekTo >= videoTags.getIntro().getShow() && seekTo < videoTags.getIntro().getTarget()) {
                        if (!skipShown) {
                            skipShown = true;
                            skipButton.setVisibility(View.VISIBLE);
                            skipButton.animate().alpha(1).setDuration(250).setListener(null);
                            // Skipping jumps to target, which lies outside the show window, so the
                            // next tick does not bring the button back. The fade here only clears
                            // skipShown.
                            skipButton.setOnClickListener(v -> {
                                seekTo(videoTags.getIntro().getTarget());
                                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_skip_generic), App.getInstance().getString(R.string.clicked), isEpisode ? seriesTitle + " S" + seasonNumber + "E" + episodeNumber : contentTitle, 0);
                                skipButton.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        skipShown = false;
                                    }
                                });
                            });
                            // The fade waits for the intro duration, capped at the time left
                            // before target. For example, with show 30, target 90 and duration 10,
                            // the wait at 30 is 10,000 ms. At 85, 85+10 exceeds 90, so the wait is
                            // (90−85)×1000 = 5,000 ms.
                            new Handler().postDelayed(() -> {
                                skipButton.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        skipButton.setVisibility(View.GONE);
                                        skipShown = false;
                                    }
                                });
                            }, seekTo + videoTags.getIntro().getDuration() <= videoTags.getIntro().getTarget() ? videoTags.getIntro().getDuration() * 1000 : (videoTags.getIntro().getTarget() - seekTo) * 1000);
                        }
                    } else if (seekTo > videoTags.getIntro().getTarget()) {
                        // Exactly at target neither branch runs; past it the button fades and is
                        // removed from layout.
                        skipButton.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                skipButton.setVisibility(View.GONE);
                            }
                        });
                    }
                }

            }
        }
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_player_activity);
    }

    // Internal methods

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootView = findViewById(R.id.player_root_view);
        anchorView = findViewById(R.id.player_controller_anchor_view);
        aspectRatioFrame = findViewById(R.id.player_video_aspect_ratio_frame_layout);
        surfaceView = findViewById(R.id.player_surface_view);
        subtitleView = findViewById(R.id.player_subtitle_view);
        settingsArea = findViewById(R.id.rl_player_settings_area);
        offlineInfoView = findViewById(R.id.tv_player_offline_info);
        loadingArea = findViewById(R.id.player_loading_view_area);
        loadingDotsView = findViewById(R.id.tv_player_loading_dots);
        settingsBackButton = findViewById(R.id.bt_player_setting_back);
        contentTitleView = findViewById(R.id.tv_player_content_title);
        liveProgramView = findViewById(R.id.tv_player_live_program_name);
        backToLiveButton = findViewById(R.id.bt_player_back_to_live);
        qualityButton = findViewById(R.id.bt_player_quality);
        settingsButton = findViewById(R.id.bt_player_settings);
        chapterButton = findViewById(R.id.bt_player_chapter);
        castButton = findViewById(R.id.bt_player_chromecast);
        skipButton = findViewById(R.id.tv_player_skip_generic);

        // White text on transparent background and window, with a black drop shadow and the
        // default typeface.
        subtitleView.setStyle(new CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                Color.BLACK,
                null
        ));
        // The text size comes from a dimension resource converted to dp and back to px.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.textSizeToolbarTitle)));

        dotsAnimation = AnimationUtils.loadAnimation(instance, R.anim.anim_scale);
        dotsAnimation.setDuration(500);
        loadingAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Index i makes the dots from position i onward transparent: 0 shows none, 1 shows one, 2
        // shows two, 3 shows all three. The value 4 is skipped, so the full set stays visible
        // until the cycle restarts.
        loadingAnimator.addUpdateListener(animation -> {
            int index = (int) animation.getAnimatedValue();
            if (index < 4) {
                SpannableString animatedText = new SpannableString("...");
                animatedText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), index, animatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                loadingDotsView.setText(animatedText);
            }
        });

        // Consuming ACTION_DOWN is what lets each tap reset the overlay's hide timer. Other
        // actions are not consumed. A tap on hidden controls shows them, which also starts the timer.
        rootView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (controller != null) {
                    if (controller.isControlsVisible()) {
                        controller.resetHideTimer();
                    } else {
                        controller.showControls();
                    }
                }
                return true;
            } else {
                return false;
            }
        });

        // The player's surface is attached and detached through this activity's surface callbacks.
        surfaceView.getHolder().addCallback(this);

        settingsBackButton.setOnClickListener(view -> finish());
        // seekTo takes seconds: the window's end is the live edge, as the controls' back-to-live has it
        backToLiveButton.setOnClickListener(view -> seekTo(getDuration()));
        qualityButton.setOnClickListener(view -> toggleQuality());
        settingsButton.setOnClickListener(view -> showTrackDialog());
        chapterButton.setOnClickListener(view -> showChapterDialog());

        // Built once here. Its OK button sets the app's loading flag, dismisses the dialog and
        // finishes unless already finishing.
        exitDialog = new LoadingDialogBuilder(this);
        exitDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), ((dialog, which) -> {
            App.getInstance().setLoading(true);
            dialog.dismiss();
            if (!isFinishing()) {
                finish();
            }
        }));
        exitDialog.create();

        // Reused by the chapter and next-episode failures; updateMessage sets the text before each
        // showDialog.
        errorDialog = new LoadingDialogBuilder(this);
        errorDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), ((dialog, which) -> {
            App.getInstance().setLoading(true);
            dialog.dismiss();
        }));
        errorDialog.create();

        // initCast needs castButton, so it runs last.
        initCast();
    }

    /**
     * Builds a dialog listing the current season's episodes from App's air contents. Each row
     * shows watch progress taken from App's content list, expands to show its description, and
     * starts that episode in place through playContent. Playback pauses while the dialog is open,
     * and dismissing it hides the system bars again.
     */
    private void showChapterDialog() {
        chapterDialog = new AlertDialog.Builder(instance).create();
        chapterDialog.setOnDismissListener(dialogInterface -> hideSystemUi());

        // Two aspect ratios from string resources: one for the foreground frame and one for the
        // poster image.
        float frameRatio = Float.parseFloat(App.getInstance().getString(R.string.episodeIconRatio));
        float imageRatio = Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio));

        View view = LayoutInflater.from(instance).inflate(R.layout.dialog_player_chapter, null);

        LinearLayout episodesView = view.findViewById(R.id.ll_episode_over_player_main_view);

        episodesView.removeAllViews();

        // Air contents are looked up by season number, so seasonNumber must parse as an integer.
        ArrayList<Content> contents = App.getInstance().getAirContents() != null
                ? (ArrayList<Content>) App.getInstance().getAirContents().get(Integer.valueOf(seasonNumber))
                : null;

        if (contents != null && !contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                // The matching entry in App's content list carries the watch progress; it may be
                // null.
                Content content = findContentById(contents.get(i).getId());

                View itemView = LayoutInflater.from(instance).inflate(R.layout.item_series_episode, null);
                itemView.setPadding(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8)), App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8)), App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8)), 0);

                ExpandableLayout expandableLayout = itemView.findViewById(R.id.expandable_series_detail_episode_item);
                ImageView imageView = itemView.findViewById(R.id.iv_series_detail_episode_item_image);
                ImageView foregroundImage = itemView.findViewById(R.id.iv_series_detail_episode_item_image_foreground);
                SquareImageView playIconButton = itemView.findViewById(R.id.iv_series_detail_episode_item_play_icon);
                ProgressBar progressBar = itemView.findViewById(R.id.pb_series_detail_episode_item_progress);
                TextView seasonEpisode = itemView.findViewById(R.id.tv_series_detail_episode_item_episode_name);
                FrameLayout expandCollapseButton = itemView.findViewById(R.id.fl_series_detail_episode_item_expand_collapse);
                AppCompatImageView expandCollapseArrow = itemView.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);
                TextView description = itemView.findViewById(R.id.tv_series_detail_episode_item_description);

                // Each row's id is its index, so the expand handler can find sibling rows with
                // findViewById(j).
                itemView.setId(i);
                int finalI = i;
                // Heights are set once, after the first layout gives the image a width; the
                // listener removes itself first.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (imageView.getWidth() != 0) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            // For example, a width of 640 and a poster ratio of 1.777 give a
                            // height of 360.
                            params.height = (int) ((float) imageView.getWidth() / imageRatio);
                            imageView.setLayoutParams(params);

                            ViewGroup.LayoutParams params2 = foregroundImage.getLayoutParams();
                            if (finalI == 0) {
                                // The first row's foreground is twice as tall as the others.
                                params2.height = (int) ((float) (imageView.getWidth() * 2) / frameRatio);
                            } else {
                                params2.height = (int) ((float) imageView.getWidth() / frameRatio);
                            }
                            foregroundImage.setLayoutParams(params2);

                            ViewGroup.LayoutParams params3 = playIconButton.getLayoutParams();
                            // Makes the play icon square by copying its width into its height.
                            params3.height = params3.width;
                            playIconButton.setLayoutParams(params3);
                        }
                    }
                });

                seasonEpisode.setText(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s %d", App.getInstance().getLocalizedResources().getString(R.string.content_detail_serie_episode), contents.get(i).getEpisodeNumber()));
                description.setText(Html.fromHtml(contents.get(i).getDescription()).toString().trim());

                expandCollapseArrow.setImageResource(R.drawable.ic_down_indicator);
                // The row of the episode now playing starts expanded, with the up arrow.
                if (contents.get(i).getEpisodeNumber() == Integer.valueOf(episodeNumber)) {
                    expandCollapseArrow.setImageResource(R.drawable.ic_up_indicator);
                    expandableLayout.toggle();
                }

                if (content != null) {
                    float watchedDuration = content.getDuration();
                    float currentTime = content.getCurrentTime();
                    // Watched share. For example, a duration of 2,400 s and a current time of
                    // 1,200 s give 0.5, a 50% bar. With under a minute left, the minutes round
                    // down to 0 and the bar shows full.
                    float ratio = currentTime / watchedDuration;

                    int remainingTime = (int) (watchedDuration - currentTime);
                    long remainingMinutes = TimeUnit.SECONDS.toMinutes(remainingTime);

                    if (remainingMinutes <= 0) {
                        ratio = 1f;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (100 * ratio));
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // The props tag this play as an episode pick from the player. Continue-watching is
                // true, so playContent resumes the episode unless fewer than 60 s remain.
                playIconButton.setOnClickListener(v -> {
                    Content episodeObject = contents.get(finalI);
                    if (episodeObject.hasMediaSource()) {
                        chapterDialog.dismiss();
                        Props props = new Props();
                        props.setUrl(playUrl);
                        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePlayerEpisodeSelection));
                        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePlayerEpisodeSelection));
                        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePlayerEpisodeSelection));
                        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
                        playContent(episodeObject, true, props, false);
                    } else {
                        errorDialog.updateMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCantGetMediaSource) + "\nHata Kodu : 25092");
                        errorDialog.showDialog();
                        chapterDialog.dismiss();
                        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.collection_cant_get_child_25092), SessionManager2.getInstance().getUser().getUserID(), 0);
                    }
                });

                // Works as an accordion: the tapped row toggles with its arrow set to match, and
                // any other expanded row collapses.
                expandCollapseButton.setOnClickListener(v -> {
                    for (int j = 0; j < contents.size(); j++) {
                        LinearLayout category = episodesView.findViewById(j);
                        ExpandableLayout detailEpisodeItem = category.findViewById(R.id.expandable_series_detail_episode_item);
                        AppCompatImageView arrow = category.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);
                        if (j == finalI) {
                            arrow.setImageResource(R.drawable.ic_down_indicator);
                            if (!detailEpisodeItem.isExpanded()) {
                                arrow.setImageResource(R.drawable.ic_up_indicator);
                            }
                            detailEpisodeItem.toggle();
                        } else if (detailEpisodeItem.isExpanded()) {
                            arrow.setImageResource(R.drawable.ic_down_indicator);
                            detailEpisodeItem.toggle();
                        }
                    }
                });

                episodesView.addView(itemView);
            }

            // The window is sized after show(): 50% of the screen width and 90% of its height,
            // placed at the end edge, with a horizontal margin of 5% of the screen height
            // expressed as a fraction of the width.
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    chapterDialog.setView(view);
                    chapterDialog.show();
                    chapterDialog.getWindow().getAttributes().gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    chapterDialog.getWindow().getAttributes().horizontalMargin = (float) ((0.05d * getScreenHeight()) / getScreenWidth());
                    chapterDialog.getWindow().setBackgroundDrawableResource(R.color.app_background);
                    chapterDialog.getWindow().setLayout((int) (0.5d * getScreenWidth()), (int) (0.9d * getScreenHeight()));
                }
            });
        } else {
            // With no episodes for the season, an error dialog shows instead and an alert event is
            // sent.
            errorDialog.updateMessage(App.getInstance().getLocalizedResources().getString(R.string.errorEmptySeasonArr));
            errorDialog.showDialog();
            AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.cant_get_episodes_arr_of_season), contentTitle, 0);
        }
        // Playback pauses whether the list or the error opened, and the controls' hide timer
        // restarts.
        pause();
        controller.resetHideTimer();
    }

    /**
     * Lists text before audio, adding each only when hasTrackType finds a choice. The renderer
     * index list and the name list stay matched by position.
     */
    private void showTrackDialog() {
        if (player == null) {
            return;
        }
        ArrayList<Integer> rendererIndices = new ArrayList<>();
        ArrayList<String> rendererNames = new ArrayList<>();
        if (hasTrackType(C.TRACK_TYPE_TEXT)) {
            rendererIndices.add(getRendererIndex(C.TRACK_TYPE_TEXT));
            rendererNames.add(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackTypeText));
        }
        if (hasTrackType(C.TRACK_TYPE_AUDIO)) {
            rendererIndices.add(getRendererIndex(C.TRACK_TYPE_AUDIO));
            rendererNames.add(App.getInstance().getLocalizedResources().getString(R.string.playerUiTrackTypeAudio));
        }
        // TrackSelectionDialog applies choices through the trackSelector it was built with, and
        // its listener reports them.
        trackSelectorHelper.open(instance, rendererIndices, rendererNames, player);
    }

    /**
     * With the data-saving limit on, one tap turns it off at once. Otherwise a dialog with a
     * switch opens. The switch writes the preference directly, and the bitrate cap is applied only
     * when the dialog closes, and only if the value changed.
     */
    private void toggleQuality() {
        if (AppPreferences.getInstance().isPlayerQualityLimit()) {
            App.getInstance().vibrate2(50);
            AppPreferences.getInstance().setPlayerQualityLimit(false);
            reportDataSaving(false);
            // 99,999,999 bps serves as the uncapped value.
            trackSelector.setParameters(trackSelector
                    .getParameters()
                    .buildUpon()
                    .setMaxVideoBitrate(99999999)
                    .build());
            controller.updateButtonStates();
            updateQualityButton();
        } else {
            // This branch has just read the preference as off, so this keeps that value for the
            // comparison on dismiss.
            boolean stateBeforeChanges = AppPreferences.getInstance().isPlayerQualityLimit();
            qualityDialog = new AlertDialog.Builder(instance).create();
            qualityDialog.setCancelable(true);
            qualityDialog.setOnDismissListener(dialogInterface -> {
                hideSystemUi();
                if (stateBeforeChanges != AppPreferences.getInstance().isPlayerQualityLimit()) {
                    reportDataSaving(AppPreferences.getInstance().isPlayerQualityLimit());
                    // The cap is the configured bandwidth limit if it is positive, and 1,000,000
                    // bps otherwise.
                    trackSelector.setParameters(trackSelector
                            .getParameters()
                            .buildUpon()
                            .setMaxVideoBitrate(AppPreferences.getInstance().isPlayerQualityLimit()
                                    ? SessionManager2.getInstance().getConfig().getPlayerBandwidthLimit() > 0 ?
                                    SessionManager2.getInstance().getConfig().getPlayerBandwidthLimit() : 1000000
                                    : 99999999)
                            .build());
                    // Playback resumes on dismiss either way, since showing the dialog paused it.
                    start();
                } else {
                    start();
                }
                controller.updateButtonStates();
                updateQualityButton();
            });
            View view = LayoutInflater.from(instance).inflate(R.layout.dialog_player_quality, null);
            SwitchCompat qualitySwitch = view.findViewById(R.id.switch_player_quality);
            TextView qualityDescription = view.findViewById(R.id.tv_player_quality_description);

            qualityDescription.setText(SessionManager2.getInstance().getConfig().getPlayerQualityText());
            qualitySwitch.setChecked(AppPreferences.getInstance().isPlayerQualityLimit());
            qualitySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                App.getInstance().vibrate2(25);
                AppPreferences.getInstance().setPlayerQualityLimit(isChecked);
                controller.updateButtonStates();
                updateQualityButton();
            });

            // Sized after show(): 60% of the screen width with wrapped height, and the view's
            // minimum size set to 60% by 40% of the screen.
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    qualityDialog.setView(view);
                    qualityDialog.show();
                    view.setMinimumWidth((int) (0.6d * getScreenWidth()));
                    view.setMinimumHeight((int) (0.4d * getScreenHeight()));
                    qualityDialog.getWindow().setLayout((int) (0.6d * getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    pause();
                    controller.updateButtonStates();
                    updateQualityButton();
                }
            });
        }
    }

    // User controls

    private void refreshUi() {
        // Recomputes the four top-bar buttons from current fields and tracks; called on every
        // state change and track change.
        updateBackToLiveButton();
        updateQualityButton();
        updateSettingsButton();
        updateChapterButton();
    }

    private void updateBackToLiveButton() {
        if (isVod) {
            backToLiveButton.setVisibility(View.GONE);
        } else {
            backToLiveButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateChapterButton() {
        // Chapters need an episode with a parent id and a signed-in, allowed user.
        if (isEpisode && parentId != null && SessionManager2.getInstance().getUser().isOK() && SessionManager2.getInstance().getUser().isAllowed()) {
            chapterButton.setVisibility(View.VISIBLE);
        } else {
            chapterButton.setVisibility(View.GONE);
        }
    }

    private void updateQualityButton() {
        // Hidden on tablets and for offline playback, where the cap is not applied; the icon still
        // follows the preference.
        if (App.getInstance().isTablet() || isOffline) {
            qualityButton.setVisibility(View.GONE);
        } else {
            qualityButton.setVisibility(View.VISIBLE);
        }
        if (AppPreferences.getInstance().isPlayerQualityLimit()) {
            qualityButton.setImageResource(R.drawable.ic_player_quality_low);
        } else {
            qualityButton.setImageResource(R.drawable.ic_player_quality_high);
        }
    }

    private void updateSettingsButton() {
        // Hidden when there is neither more than one audio track nor a selectable subtitle track.
        settingsButton.setVisibility(
                !hasTrackType(C.TRACK_TYPE_AUDIO) && !hasTrackType(C.TRACK_TYPE_TEXT) ? View.GONE : View.VISIBLE);
    }

    // Internal methods

    private void initPlayer() {
        // Each call makes new player session ids in both stats libraries, even when the player
        // already exists and only the source is reloaded.
        LorraViaStats.getInstance().setRandomPlayerSessionId();
        lorravia.statsv3.LorraViaStats.getInstance().setRandomPlayerSessionId();
        // readIntent refreshes every content field, the data source factory and the Mux data
        // before anything below uses them.
        readIntent();
        hideSystemUi();
        // On a retry the existing player is kept, and only the media source is rebuilt and
        // re-prepared below.
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(instance, trackSelectionFactory);
            // Preferred subtitle and audio languages come from saved preferences. The bitrate cap
            // applies only to online playback with data saving on.
            trackSelector.setParameters(trackSelector
                    .getParameters()
                    .buildUpon()
                    .setPreferredTextLanguage(AppPreferences.getInstance().getPlayerSelectedTextLanguage())
                    .setPreferredAudioLanguage(AppPreferences.getInstance().getPlayerSelectedAudioLanguage())
                    .setMaxVideoBitrate(AppPreferences.getInstance().isPlayerQualityLimit() && !isOffline
                            ? SessionManager2.getInstance().getConfig().getPlayerBandwidthLimit() > 0 ?
                            SessionManager2.getInstance().getConfig().getPlayerBandwidthLimit() : 1000000
                            : 99999999)
                    .build());
            trackSelectorHelper = new TrackSelectionDialog(trackSelector);
            lastTrackGroups = null;

            // The analytics listener is also the track dialog's listener, so manual track picks
            // are reported.
            analyticsListener = new PlayerAnalyticsListener(this, trackSelector);
            analyticsListener.setItemId(contentId);
            analyticsListener.setContentTitle(contentTitle);
            analyticsListener.setVodType(vodType);
            trackSelectorHelper.setListener(analyticsListener);

            // The control view is created once and reused across contents; its item fields are
            // refreshed each time.
            if (controller == null) {
                controller = new PlayerControlView(this);
            }
            controller.setItemId(contentId);
            controller.setContentTitle(contentTitle);
            controller.setVodType(vodType);
            controller.setIsLive(!isVod);
            controller.setPlayerController(this);
            controller.setEnabled(true);
            controller.setAnchorView(anchorView);

            contentTitleView.setText(contentTitle);
            if (TextUtils.isEmpty(liveProgramName)) {
                liveProgramView.setVisibility(View.GONE);
            } else {
                liveProgramView.setVisibility(View.VISIBLE);
                liveProgramView.setText(liveProgramName);
            }

            DefaultDrmSessionManager drmSessionManager = null;
            // DRM is set up only when the intent named a scheme.
            if (!TextUtils.isEmpty(drmScheme)) {
                // The online license URL is the blu.drmLicenseUrl system property, or its default,
                // followed by the streaming params as the custom value.
                String drmLicenseUrl = System.getProperty("blu.drmLicenseUrl", "https://drm.example/") + "?id=&custom=" + this.streamingParams;
                int errorStringId = R.string.error_drm_unsupported_scheme;
                try {
                    UUID drmSchemeUuid = Util.getDrmUuid(drmScheme);
                    // An unknown scheme name only shows a toast; the player is still built,
                    // without DRM.
                    if (drmSchemeUuid == null) {
                        showErrorRes(R.string.error_drm_unsupported_scheme);
                    } else {
                        drmSessionManager = isOffline ?
                                createOfflineDrmManager(drmSchemeUuid, null, this.drmMultiSession) :
                                createDrmManager(drmSchemeUuid, drmLicenseUrl, null, this.drmMultiSession);
                    }
                } catch (UnsupportedDrmException e) {
                    // This exception stops initPlayer before any player exists. Reason 1 gets the
                    // unsupported-scheme message, and any other reason gets the generic one.
                    errorStringId = e.reason == 1 ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    showErrorRes(errorStringId);
                    return;
                }
            }

            // Allows extension renderers, with the core decoders preferred.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

            // The allocator frees unused memory when the player resets.
            DefaultAllocator defaultAllocator = new DefaultAllocator(true, // trimOnReset
                    C.DEFAULT_BUFFER_SEGMENT_SIZE);

            // Minimum and maximum buffer come from free memory; the two calls return the same pair
            // unless free memory changes between them. The back buffer is retained from keyframes.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(defaultAllocator)
                    .setBufferDurationsMs(
                            computeBufferDurations()[0],
                            computeBufferDurations()[1],
                            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                    .setBackBuffer(30000, true) // 30 saniye geri buffer icin
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();

            // Player callbacks run on this handler's looper. The handler is created in a field
            // initializer, on the thread that builds the activity.
            // The DRM session manager goes to the media sources, which buildMediaSource makes.
            this.drmSessionManager = drmSessionManager;
            player = new ExoPlayer.Builder(instance, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setLooper(handler.getLooper())
                    .build();
            // Three listeners are added: the internal state listener, analytics, then this
            // activity for cues and video size. releasePlayer removes all three.
            player.addListener(playerListener);
            player.addAnalyticsListener(analyticsListener);
            player.addListener(this);
            // Attaches the surface if it already exists; surfaceCreated covers a later one.
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(playWhenReady);

            if (subtitleView != null) {
                // Clears cues left over from the previous content.
                subtitleView.setCues(null);
            }

            // Per-player reporting runs once for each new player, not on a retry with the same
            // player.
            showPaywallIfNeeded();
            initSessionStats();
            startHeartbeat();
            reportWidgetPlay();
            sendVisilabsEvents();

            // Has to follow player creation, because buildMediaSource below calls muxStats.
            initMuxStats();
        }
        Uri uri = isOffline ? downloadUri : contentUri;
        // When a storage permission prompt is needed, the source is built only after
        // onRequestPermissionsResult calls back into initPlayer.
        if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
            // The player will be reinitialized if the permission is granted.
            return;
        }
        MediaSource mediaSource = buildMediaSource(uri);
        // A saved window takes priority over the intent's start offset. Otherwise, for example, a
        // startPosition of 600 seeks to 600,000 ms.
        boolean haveStartPosition = lastWindowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(lastWindowIndex, lastPosition);
        } else {
            if (startPosition != 0) {
                player.seekTo(startPosition * 1000);
            }
        }
        // The position is reset only when there is no seek target, since a reset would discard the
        // seek just made.
        player.setMediaSource(mediaSource, !haveStartPosition && startPosition == 0);
        player.prepare();
        refreshUi();
    }

    /**
     * Sends the current item to the cast device as Live, Movie or Episode, with the start position
     * in seconds.
     */
    private void reportCastSession() {
        CastMediaLoader mediaInfo = new CastMediaLoader(instance);
        String vodSubtitle = "";
        String title = contentTitle;

        String contentType = "Live";
        int episodeNo = 0;
        int seasonNo = 0;

        if (isVod) {
            if (isEpisode) {
                episodeNo = Integer.valueOf(episodeNumber);
                seasonNo = Integer.valueOf(seasonNumber);
                contentType = "Episode";
                title = seriesTitle;
                // Builds a season-and-episode subtitle with localized prefixes, such as prefix 2 |
                // prefix 5. seasonNumber and episodeNumber must parse as integers.
                vodSubtitle = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s%d | %s%d", App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), Integer.valueOf(seasonNumber), App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), Integer.valueOf(episodeNumber));
                mediaInfo.setSeason(seasonNo);
                mediaInfo.setEpisode(episodeNo);
            } else {
                contentType = "Movie";
            }
            // Only VOD passes subtitle data to the cast loader.
            mediaInfo.setTracksJson(subtitleUrl);
        }

        mediaInfo.setImagePath(landscapeImage);
        mediaInfo.setContentUrl(castUrl);
        mediaInfo.setContainerId(parentId);
        mediaInfo.setTitle(title);
        mediaInfo.setSubtitle(vodSubtitle);
        mediaInfo.setVideoId(contentId);
        mediaInfo.setOnDemand(isVod);
        mediaInfo.setStartPosition((long) getCurrentPosition());
        mediaInfo.setContentType(contentType);
        mediaInfo.setPosterPath(posterImage);
        mediaInfo.setPurchaseType(vodType);
        mediaInfo.setSeriesTitle(contentPageUrl);

        // On a successful load the local player closes, since playback continues on the cast
        // device.
        mediaInfo.load(status -> {
            if (status.isSuccess()) {
                finish();
            }
        });
    }

    /**
     * Starts the dots, shows the loading area, pulses the play/pause button and hides subtitles;
     * hideLoading2 undoes each step. Needs the controller, which initPlayer creates before adding
     * the state listener.
     */
    private void showLoading() {
        loadingAnimator.start();
        loadingArea.setVisibility(View.VISIBLE);
        controller.getPlayPauseButton().startAnimation(dotsAnimation);
        subtitleView.setVisibility(View.GONE);
    }

    private void hideLoading2() {
        loadingAnimator.cancel();
        loadingArea.setVisibility(View.GONE);
        controller.getPlayPauseButton().clearAnimation();
        subtitleView.setVisibility(View.VISIBLE);
    }

    private void showErrorRes(int resourceId) {
        showToast(getString(resourceId));
    }

    private void showToast(String message) {
        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the video data for this content and attaches a Mux monitor to the new player.
     * releasePlayer releases the monitor together with the player, and playContent reports content
     * changes through it.
     */
    private void initMuxStats() {
        muxVideoData.setContainerUrl(containerUrl);
        muxVideoData.setIsLive(!isVod);
        muxVideoData.setStreamType(isVod ? App.getInstance().getString(R.string.mux_vod) : App.getInstance().getString(R.string.mux_live));
        // Content type is episode or movie for VOD, and live otherwise.
        muxVideoData.setContentType(isVod ? isEpisode ? App.getInstance().getString(R.string.mux_episode) : App.getInstance().getString(R.string.mux_movie) : App.getInstance().getString(R.string.mux_live));
        muxVideoData.setVideoId(contentId);
        if (isEpisode)
            muxVideoData.setContentUrl(contentPageUrl);

        muxStats = new com.mux.stats.sdk.muxstats.MuxStatsExoPlayer(instance, player, "ExoPlayerLib/2.9.6", muxCustomerData, muxVideoData);
        muxStats.setScreenSize(getScreenWidth(), getScreenHeight());
        muxStats.setPlayerView(surfaceView);
    }

    /**
     * Repeat calls do nothing, because the field is cleared after release.
     */
    private void releaseDrm() {
        if (drmMediaDrm != null) {
            drmMediaDrm.release();
            drmMediaDrm = null;
        }
    }

    private void resetProgressFlags() {
        reported15 = false;
        reported25 = false;
        reported50 = false;
        reported75 = false;
        reported96 = false;
        reported100 = false;
    }

    /**
     * When a downloaded item's play end date still equals its license end date, this replaces the
     * play end with a fixed value and saves the item; otherwise it leaves the item as it is. The
     * download must be present in the offline database.
     */
    private void updateOfflineLicenseEnd() {
        Content contentByUri = OfflineDatabase.getInstance().getContentByUri(downloadUri.toString());
        if (contentByUri.getOfflineLicenseEndDate().equals(contentByUri.getOfflineLicensePlayEndDate())) {
            contentByUri.setOfflineLicensePlayEndDate(172800L);
            OfflineDatabase.getInstance().saveContent(contentByUri);
        }
    }

    /**
     * Called once per playing second. It sends at most one event per call, in the order of the
     * flags, and each event only once per content. The label is the percent watched, computed from
     * counted play seconds over the duration; for example, 900 play seconds of a 3,600 s item give
     * 25.
     */
    private void checkProgressMilestones() {
        // With an unknown duration, read as 0, nothing is reported.
        int totalDuration = getDuration();
        if (totalDuration > 0) {
            // Integer percent based on seconds played, not on position, so seeking does not move
            // it.
            int progressPercent = (playSeconds * 100) / totalDuration;
            if (playSeconds >= 0 && !reported15) {
                reported15 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            } else if (180 <= playSeconds && !reported25) {
                reported25 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            } else if (25 <= progressPercent && !reported50) {
                reported50 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            } else if (50 <= progressPercent && !reported75) {
                reported75 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            } else if (75 <= progressPercent && !reported96) {
                reported96 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            } else if (96 <= progressPercent && !reported100) {
                reported100 = true;
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_progress), contentTitle, String.valueOf(progressPercent), 0);
            }
        }
    }

    /**
     * Saves progress for signed-in users, for VOD with a known duration only. Online, it posts to
     * the history service and updates the local copy; offline, it stores the record locally.
     */
    private void saveWatchData() {
        if (SessionManager2.getInstance().getUser().isOK()) {
            if (isVod && getDuration() != 0) {// Only VOD content with a known duration is saved
                if (isEpisode) {
                    // The end time marks where the next tag begins: a 2,700 s duration with a 20 s
                    // next tag gives 2,680, and no tag gives 0. The episode and season strings
                    // must parse as integers.
                    Episode episode = new Episode.Builder()
                            .setUserId(SessionManager2.getInstance().getUser().getUserID())
                            .setItemId(contentId)
                            .setContainerId(parentId)
                            .setDuration(getDuration())
                            .setCurrentTime(getCurrentPosition())
                            .setEndTime(videoTags != null && videoTags.getNext() != null ? getDuration() - videoTags.getNext().getDuration() : 0)
                            .setEpisodeNumber(Integer.valueOf(episodeNumber))
                            .setSeasonNumber(Integer.valueOf(seasonNumber))
                            .setVodType(vodType)
                            .build();
                    if (App.getInstance().isConnected()) {
                        episode.collectEpisode();
                        // For episodes the local copy is updated by item id.
                        OfflineDatabase.getInstance().updateCurrentTime(episode.getItemId(), episode.getCurrentTime());
                    } else {
                        OfflineDatabase.getInstance().saveEpisode(episode);
                    }
                } else {
                    // Movies carry the same fields without episode and season numbers.
                    Movie movie = new Movie.Builder()
                            .setUserId(SessionManager2.getInstance().getUser().getUserID())
                            .setItemId(contentId)
                            .setContainerId(parentId)
                            .setDuration(getDuration())
                            .setCurrentTime(getCurrentPosition())
                            .setEndTime(videoTags != null && videoTags.getNext() != null ? getDuration() - videoTags.getNext().getDuration() : 0)
                            .setVodType(vodType)
                            .build();
                    if (App.getInstance().isConnected()) {
                        movie.collectMovie();
                        // For movies the local copy is updated by container id.
                        OfflineDatabase.getInstance().updateCurrentTime(movie.getContainerId(), movie.getCurrentTime());
                    } else {
                        OfflineDatabase.getInstance().saveMovie(movie);
                    }
                }
            }
        }
    }

    /**
     * Reported once per content. The value is the content id for an episode and the parent id
     * otherwise.
     */
    private void sendVisilabsEvents() {
        if (firstPlayReport) {
            VisilabsAnalytics.addCustomParam(App.getInstance().getString(R.string.visilabs_key_video_play), isVod && isEpisode ? contentId : parentId);
            VisilabsAnalytics.addCustomParam(App.getInstance().getString(R.string.visilabs_key_video_value), String.valueOf(1));

            VisilabsAnalytics.sendEvent(App.getInstance().getString(R.string.visilabs_value_product_purchase), VisilabsAnalytics.getCustomParams());
            firstPlayReport = false;
        }
    }

    /**
     * Runs only for plays that arrived with widget props. It sends the same widget data as an
     * event to the first stats library, as a play event to the second, and as a tracker event.
     */
    private void reportWidgetPlay() {
        if (props != null) {
            // Episodes are labelled as series title followed by S, season, E, episode, for example
            // S2E5.
            String watchTitle = isEpisode ? seriesTitle + " S" + seasonNumber + "E" + episodeNumber : contentTitle;

            WidgetAnalysis widget = new WidgetAnalysis();
            widget.setItemId(contentId);
            widget.setPlaySessionId(LorraViaStats.getInstance().getPlayerSessionId());
            widget.setTitle(watchTitle);
            widget.setWidgetId(props.getIxName());
            widget.setWidgetSubType(props.getSource());
            widget.setWidgetTitle(props.getTitle());
            widget.setWidgetType(props.getType());
            widget.setWidgetUrl(props.getUrl());

            new Event.EventBuilder()
                    .setEventName(App.getInstance().getString(R.string.widgetAnalysisPlayEventName))
                    .setEventValue(widget)
                    .setItemId(contentId)
                    .setVodType(vodType)
                    .build()
                    .sendEvent();

            lorravia.statsv3.model.Play.PlayBuilder widgetEvent = new lorravia.statsv3.model.Play.PlayBuilder();
            widgetEvent.setItemId(contentId);
            widgetEvent.setVodType(vodType);
            widgetEvent.setPlaySessionId(lorravia.statsv3.LorraViaStats.getInstance().getPlayerSessionId());
            widgetEvent.setTitle(watchTitle);
            widgetEvent.setWidgetId(props.getIxName());
            widgetEvent.setWidgetTitle(props.getTitle());
            widgetEvent.setWidgetSubType(props.getSource());
            widgetEvent.setWidgetType(props.getType());
            widgetEvent.setWidgetUrl(props.getUrl());
            widgetEvent.build().sendPlay();

            AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_widget_play), String.format("%s | %s", props.getUrl(), props.getType()), String.format("%s | %s", props.getIxName(), contentPageUrl), 0);
        }
    }

    /**
     * Online clears offline mode. Offline sets it only for a signed-in user and otherwise leaves
     * it unchanged.
     */
    private void updateAdsState() {
        if (App.getInstance().isConnected()) {
            AppRouter.getInstance().setOfflineMode(false);
        } else if (SessionManager2.getInstance().getUser().isOK()) {
            AppRouter.getInstance().setOfflineMode(true);
        }
    }

    /**
     * Stamps the current title, item and start date on both libraries' player base, then builds
     * heartbeat objects from the current counters.
     */
    private void initSessionStats() {
        LorraViaStats.getInstance().getPlayerBase().uponPlayerBase()
                .setContentTitle(contentTitle)
                .setPlayerSessionStartDate(DateUtils.getCurrentDate())
                .setItemId(contentId)
                .setVodType(vodType)
                .build();

        lorravia.statsv3.model.PlayerBase.PlayerBaseBuilder playerBaseEvent = lorravia.statsv3.LorraViaStats.getInstance().getPlayerBase().uponPlayerBase();
        playerBaseEvent.setContentTitle(contentTitle);
        playerBaseEvent.setPlayerSessionStartDate(DateUtils.getCurrentDate());
        playerBaseEvent.setItemId(contentId);
        playerBaseEvent.setVodType(vodType);
        playerBaseEvent.build();

        heartbeat = new Heartbeat.HeartbeatBuilder()
                .setPlayDuration(playSeconds)
                .setMediaLength(getDuration())
                .setIsLive(!isVod)
                .setPlayerPosition(getCurrentPosition())
                .build();

        lorravia.statsv3.model.Heartbeat.HeartbeatBuilder sessionStatsBuilder = new lorravia.statsv3.model.Heartbeat.HeartbeatBuilder();
        sessionStatsBuilder.setPlayDuration(playSeconds);
        sessionStatsBuilder.setMediaLength(getDuration());
        sessionStatsBuilder.setIsLive(!isVod);
        sessionStatsBuilder.setPlayerPosition(getCurrentPosition());
        sessionStats = sessionStatsBuilder.build();
    }

    /**
     * Records player name, version and session start date in both libraries; readIntent calls it
     * for each content.
     */
    private void initPlayerBase() {
        new PlayerBase.PlayerBaseBuilder()
                .setPlayerName("ExoPlayer")
                .setPlayerVersion("2.9.6")
                .setPlayerSessionStartDate(DateUtils.getCurrentDate())
                .build();

        lorravia.statsv3.model.PlayerBase.PlayerBaseBuilder playerBaseEvent = new lorravia.statsv3.model.PlayerBase.PlayerBaseBuilder();
        playerBaseEvent.setPlayerName("ExoPlayer");
        playerBaseEvent.setPlayerVersion("2.9.6");
        playerBaseEvent.setPlayerSessionStartDate(DateUtils.getCurrentDate());
        playerBaseEvent.build();
    }

    /**
     * Posts a runnable that repeats once a second on the handler until releasePlayer removes it.
     */
    private void startHeartbeat() {
        if (handler == null) {
            handler = new Handler();
        }

        progressRunnable = () -> {
            if (player == null) {
                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }
            } else {
                if (player.getPlayWhenReady()) {
                    if (Player.STATE_READY == player.getPlaybackState()) {

                        // Heartbeats go out every interval ticks: with an interval of 30, on ticks
                        // 0, 30, 60 and so on. Ticks also count paused seconds, so the spacing is
                        // in wall-clock seconds. Watch data is saved with each heartbeat.
                        if (tickCount % SessionManager2.getInstance().getConfig().getHeartbeatInterval() == 0) {
                            heartbeat.uponHeartbeat()
                                    .setPlayDuration(playSeconds)
                                    .setMediaLength(getDuration())
                                    .setPlayerPosition(getCurrentPosition())
                                    .build()
                                    .sendHeartbeat();

                            lorravia.statsv3.model.Heartbeat.HeartbeatBuilder heartbeatEvent = sessionStats.uponHeartbeat();
                            heartbeatEvent.setPlayDuration(playSeconds);
                            heartbeatEvent.setMediaLength(getDuration());
                            heartbeatEvent.setPlayerPosition(getCurrentPosition());
                            heartbeatEvent.build().sendHeartbeat();

                            saveWatchData();
                        }

                        // Buffer time gathered while waiting is sent on the first playing tick
                        // afterwards, then zeroed.
                        if (bufferWaitSeconds > 0) {
                            new BufferWaitTime.BufferWaitTimeBuilder()
                                    .setBufferWaitTime(String.valueOf(bufferWaitSeconds))
                                    .build()
                                    .sendBufferWaitTime();

                            lorravia.statsv3.model.BufferWaitTime.BufferWaitTimeBuilder bufferWaitEvent = new lorravia.statsv3.model.BufferWaitTime.BufferWaitTimeBuilder();
                            bufferWaitEvent.setBufferWaitTime(String.valueOf(bufferWaitSeconds));
                            bufferWaitEvent.build().sendBufferWaitTime();
                            bufferWaitSeconds = 0;
                        }


                        // Pause length is reported when playback resumes, with the position at
                        // that moment.
                        if (pauseSeconds > 0) {
                            new Pause.PauseBuilder()
                                    .setPausePosition(getCurrentPosition())
                                    .setPauseDuration(pauseSeconds)
                                    .build()
                                    .sendPause();

                            lorravia.statsv3.model.Pause.PauseBuilder pauseEvent = new lorravia.statsv3.model.Pause.PauseBuilder();
                            pauseEvent.setPausePosition(getCurrentPosition());
                            pauseEvent.setPauseDuration(pauseSeconds);
                            pauseEvent.build().sendPause();
                            pauseSeconds = 0;
                        }

                        checkProgressMilestones();
                        // Intro-skip and next-episode checks run only for signed-in, allowed
                        // users, and are posted to the UI thread because they touch views.
                        if (SessionManager2.getInstance().getUser().isOK() && SessionManager2.getInstance().getUser().isAllowed()) {
                            runOnUiThread(() -> {
                                updateIntroSkip(getCurrentPosition());
                                checkNextEpisode(getCurrentPosition());
                            });
                        }

                        // Counted after the checks, so the milestone check sees the seconds played
                        // before this one.
                        playSeconds++;
                    } else if (Player.STATE_BUFFERING == player.getPlaybackState()) {
                        // Buffering seconds count only while play is requested.
                        bufferWaitSeconds++;
                    }
                } else {
                    // Paused seconds count only in READY, not while idle or buffering.
                    if (!player.getPlayWhenReady() && Player.STATE_READY == player.getPlaybackState()) {
                        pauseSeconds++;
                    }
                }
            }
            tickCount++;
            handler.postDelayed(progressRunnable, 1000);
        };
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    public void finish() {
        // Reports the finish with content and user ids before the activity closes.
        AnalyticsTracker2.getInstance(instance)
        .onPlayerFinish(contentId, SessionManager2.getInstance().getUser().getUserID());
        super.finish();
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * For signed-in, non-VIP users outside offline mode, makes a base request whose result goes to
     * a ToastHelper built on this activity.
     */
    public void showPaywallIfNeeded() {
        if (SessionManager2.getInstance().getUser().isOK() && !AppPreferences.getInstance().getUser().isVIP() && !AppRouter.getInstance().isOfflineMode()) {
            ApiCalls.requestBaseResponseAlt(new ToastHelper(this));
        }
    }

    public boolean isOfflineContent() {
        return isOffline;
    }

    /**
     * The order matters. Watch data is saved while the player still reports duration and position,
     * the listeners are detached, the play request and position are kept for the next initPlayer,
     * and only then are Mux and the player released.
     */
    public void releasePlayer() {
        if (player != null) {
            saveWatchData();
            player.removeListener(playerListener);
            player.removeAnalyticsListener(analyticsListener);
            player.removeListener(this);

            // Kept so that a rebuilt player stays paused if the user had paused.
            playWhenReady = player.getPlayWhenReady();
            savePlaybackPosition();

            muxStats.release();
            player.release();
            player = null;
            analyticsListener = null;
            trackSelector = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Stops the heartbeat loop.
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        // VOD playback by a signed-in user marks the content cache stale; TVOD items also mark it
        // loaded.
        if (SessionManager2.getInstance().getUser().isOK() && isVod) {
            ContentCache.getInstance().markStale();
            if (vodType.equals("TVOD")) {
                ContentCache.getInstance().markLoaded();
            }
        }

        // The MediaDrm is freed after the player that used it.
        releaseDrm();
    }

    /**
     * Means no saved window, so the next initPlayer uses the intent's start offset.
     */
    private void resetPosition() {
        lastWindowIndex = C.INDEX_UNSET;
        lastPosition = C.TIME_UNSET;
    }

    /**
     * Tells whether a track menu entry is worth showing. Audio needs at least two tracks. Text
     * needs two or more for HLS and one or more otherwise. Other types give false.
     */
    private boolean hasTrackType(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return getTracksOfType(trackType).size() > 1;

            case C.TRACK_TYPE_TEXT:
                if (Util.inferContentType(isOffline ? downloadUri : contentUri) == C.TYPE_HLS) {
                    return getTracksOfType(trackType).size() > 1;
                } else {
                    return !getTracksOfType(trackType).isEmpty();
                }

            default:
                return false;
        }
    }

    /**
     * Runs each playing second with the position in seconds. Once per content, when the position
     * reaches the duration minus the next tag's show offset, it offers what follows. For an
     * episode that has a later one and a positive next duration, this is a bottom sheet that
     * auto-plays; in the other cases it is the recommendation screen, unless in offline mode.
     */
    private void checkNextEpisode(int seekTo) {
        if (videoTags != null) {
            if (videoTags.getNext() != null) {
                // For example, a duration of 2,700 s and a show offset of 60 trigger at 2,640 s.
                // An unknown duration, read as 0, never triggers.
                if (getDuration() != 0 && seekTo >= (getDuration() - videoTags.getNext().getShow())) {
                    if (!nextShown) {
                        nextShown = true;
                        if (isEpisode) {
                            ArrayList<Content> episodeArrayList = null;
                            if (App.getInstance().getAirContents() != null)
                                episodeArrayList = (ArrayList<Content>) App.getInstance().getAirContents().get(Integer.valueOf(seasonNumber));
                            if (episodeArrayList != null) {
                                if (!episodeArrayList.isEmpty()) {
                                    // The next season is the smallest key above the current one in
                                    // the air contents map, or null when there is none.
                                    Integer nextSeasonNumber = App.getInstance().getAirContents().higherKey(Integer.valueOf(seasonNumber));

                                    // The episode counts as last in its season when the season
                                    // list's final entry has the playing episode number.
                                    boolean isLastEpisodeInSeason = App.getInstance().getAirContents().get(Integer.valueOf(seasonNumber)).get(App.getInstance().getAirContents().get(Integer.valueOf(seasonNumber)).size() - 1).getEpisodeNumber() == Integer.valueOf(episodeNumber);
                                    // The next index is one past the entry matching a Content
                                    // built from contentId, or 0 when moving on to the next
                                    // season.
                                    int position = isLastEpisodeInSeason ? 0 : episodeArrayList.indexOf(new Content(contentId)) + 1;

                                    // Only the final episode of the final season has nothing after
                                    // it.
                                    boolean isLastEpisodeInList = isLastEpisodeInSeason && nextSeasonNumber == null;

                                    if (!isLastEpisodeInList && videoTags.getNext().getDuration() > 0) {

                                        Props props = new Props();
                                        props.setUrl(playUrl);
                                        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePlayerNextEpisode));
                                        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePlayerNextEpisode));
                                        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePlayerNextEpisode));
                                        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));

                                        // Takes the next season's first entry, or the next entry
                                        // in this season.
                                        Content episodeObject = (Content) (isLastEpisodeInSeason ? App.getInstance().getAirContents().get(nextSeasonNumber).get(0) : episodeArrayList.get(position));

                                        View view = LayoutInflater.from(instance).inflate(R.layout.dialog_player_next_episode, null);
                                        TextView seasonEpisodeNumber = view.findViewById(R.id.tv_player_next_episode_season_episode);
                                        TextView seriesTitleView = view.findViewById(R.id.tv_player_next_episode_title);
                                        ImageView poster = view.findViewById(R.id.iv_player_next_episode_poster);
                                        SquareImageView closeButton = view.findViewById(R.id.iv_player_next_episode_close_icon);
                                        Button watchButton = view.findViewById(R.id.bt_player_next_episode_watch);
                                        ProgressBar progressBar = view.findViewById(R.id.pb_player_next_episode_timer);

                                        float aspectRatio = Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio));
                                        // The poster width is 0.4 × getScreenWidth() and the height
                                        // is that width times the poster ratio. The same numbers
                                        // size the image request.
                                        int height = (int) (0.4 * getScreenWidth() * aspectRatio);

                                        // The sheet's peek height adds a small margin to the
                                        // poster height.
                                        int peekHeight = height + App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin4));
                                        nextEpisodeDialog = new BottomSheetDialog(this, R.style.NextEpisodeBottomSheetDialogTheme);
                                        // Outside taps do not close the sheet, so it stays until
                                        // close, watch or auto-next.
                                        nextEpisodeDialog.setCanceledOnTouchOutside(false);

                                        seasonEpisodeNumber.setText(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s %d / %s %d", App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_season), episodeObject.getSeasonNumber(), App.getInstance().getLocalizedResources().getString(R.string.content_detail_serie_episode), episodeObject.getEpisodeNumber()));
                                        seriesTitleView.setText(seriesTitle);

                                        // The image URL carries the same width and height as the
                                        // poster view and uses the current item's landscape image.
                                        RequestBuilder<android.graphics.drawable.Drawable> nextEpisodeImageRequestBuilder = Glide.with(App.getInstance()).load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", (int) (0.4 * getScreenWidth()), height, landscapeImage));
                                        nextEpisodeImageRequestBuilder.placeholder(R.drawable.placeholder_content_landscape);
                                        nextEpisodeImageRequestBuilder.into(poster);

                                        closeButton.setOnClickListener(v -> nextEpisodeDialog.dismiss());
                                        watchButton.setOnClickListener(v -> {
                                            if (episodeObject.hasMediaSource()) {
                                                // Turning auto-next off before dismissing keeps the
                                                // dismiss listener from reporting a plain dismiss.
                                                autoNextEnabled = false;
                                                nextEpisodeDialog.dismiss();
                                                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_next_episode), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationUserNext), seriesTitle + " S" + seasonNumber + "E" + episodeNumber, 0);
                                                playContent(episodeObject, false, props, false);
                                            } else {
                                                errorDialog.updateMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCantGetMediaSource) + "\nHata Kodu : 25092");
                                                errorDialog.showDialog();
                                                nextEpisodeDialog.dismiss();
                                                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.collection_cant_get_child_25092), SessionManager2.getInstance().getUser().getUserID(), 0);
                                            }
                                        });

                                        nextEpisodeDialog.setOnShowListener(dialogInterface -> {
                                            // Hides the controls and starts the countdown: a
                                            // progress bar that fills from 0 to 1000 over the next
                                            // tag's duration, and the auto-next runnable after the
                                            // same time.
                                            controller.hideControls();
                                            bottomSheetShown = true;
                                            autoNextEnabled = true;

                                            view.setMinimumWidth(getScreenWidth());
                                            view.setMinimumHeight(peekHeight);

                                            Animation animation = new ProgressAnimation(progressBar, 0f, 1000f);
                                            animation.setDuration(videoTags.getNext().getDuration() * 1000);
                                            progressBar.startAnimation(animation);

                                            autoNextRunnable = () -> {
                                                // Acts only if the sheet is still up and the
                                                // activity is not finishing.
                                                if (!isFinishing() && bottomSheetShown) {
                                                    if (episodeObject.hasMediaSource()) {
                                                        autoNextEnabled = false;
                                                        nextEpisodeDialog.dismiss();
                                                        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_next_episode), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationAutoNext), seriesTitle + " S" + seasonNumber + "E" + episodeNumber, 0);
                                                        playContent(episodeObject, false, props, false);
                                                    } else {
                                                        errorDialog.updateMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCantGetMediaSource) + "\nHata Kodu : 25092");
                                                        errorDialog.showDialog();
                                                        nextEpisodeDialog.dismiss();
                                                        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.collection_cant_get_child_25092), SessionManager2.getInstance().getUser().getUserID(), 0);
                                                    }
                                                }
                                            };
                                            handler.removeCallbacks(autoNextRunnable);
                                            handler.postDelayed(autoNextRunnable, videoTags.getNext().getDuration() * 1000);

                                            AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_next_episode), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationViewDialog), seriesTitle + " S" + seasonNumber + "E" + episodeNumber, 0);
                                        });

                                        // Every dismissal cancels the pending auto-next.
                                        nextEpisodeDialog.setOnDismissListener(dialogInterface -> {
                                            hideSystemUi();
                                            bottomSheetShown = false;
                                            handler.removeCallbacks(autoNextRunnable);
                                            if (autoNextEnabled)
                                                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_next_episode), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationDismissDialog), seriesTitle + " S" + seasonNumber + "E" + episodeNumber, 0);
                                        });

                                        runOnUiThread(() -> {
                                            if (!isFinishing()) {
                                                nextEpisodeDialog.setContentView(view);
                                                // The content view and its parent sheet both use the
                                                // peek height.
                                                view.getLayoutParams().height = peekHeight;
                                                BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(peekHeight);
                                                nextEpisodeDialog.show();
                                            }
                                        });
                                    } else if (!AppRouter.getInstance().isOfflineMode()) {
                                        // The last episode of the last season, or a next tag with
                                        // no duration, leads to the recommendation screen instead,
                                        // unless in offline mode.
                                        Intent intent = new Intent(instance, PlayerRecommendationActivity.class);
                                        intent.putExtra("imageId", landscapeImage);
                                        intent.putExtra("containerTitle", seriesTitle);
                                        intent.putExtra("contentTitle", seriesTitle + " S" + seasonNumber + "E" + episodeNumber);
                                        intent.putExtra("contentPlayUrl", playUrl);
                                        intent.putParcelableArrayListExtra("contents", recommendations);
                                        startActivity(intent);
                                        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_recommendation), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationViewDialog), seriesTitle + " S" + seasonNumber + "E" + episodeNumber, 0);
                                    }
                                }
                            }
                        } else {
                            // Non-episode content goes to recommendations unless the app is in
                            // offline mode.
                            if (!AppRouter.getInstance().isOfflineMode()) {
                                Intent intent = new Intent(instance, PlayerRecommendationActivity.class);
                                intent.putExtra("imageId", landscapeImage);
                                intent.putExtra("containerTitle", contentTitle);
                                intent.putExtra("contentTitle", contentTitle);
                                intent.putExtra("contentPlayUrl", playUrl);
                                intent.putParcelableArrayListExtra("contents", recommendations);
                                startActivity(intent);
                                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_player_recommendation), App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationViewDialog), contentTitle, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the cast button when the config turns cast off or no devices are found; a true
     * hasDevices means the button is hidden.
     */
    private void updateCastButton(int state) {
        boolean hasDevices = !SessionManager2.getInstance().getConfig().isChromecastAvailable() || state == CastState.NO_DEVICES_AVAILABLE;
        castButton.setVisibility(hasDevices ? View.GONE : View.VISIBLE);
    }

    /**
     * Collects the formats of every renderer of the given type from the current mapping. The list
     * is empty with no player or before tracks are mapped.
     */
    private ArrayList<Format> getTracksOfType(int trackType) {
        ArrayList<Format> trackFormats = new ArrayList<>();
        if (player == null) {
            return trackFormats;
        }
        MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return trackFormats;
        }
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (player.getRendererType(i) == trackType) {
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                        Format format = group.getFormat(formatIndex);
                        trackFormats.add(format);
                    }
                }
            }
        }
        return trackFormats;
    }

    /**
     * Returns the first renderer of the type, or C.INDEX_UNSET with no player, no mapping or no
     * such renderer.
     */
    private int getRendererIndex(int trackType) {
        if (player == null) {
            return C.INDEX_UNSET;
        }
        MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return C.INDEX_UNSET;
        }
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (player.getRendererType(i) == trackType) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }

    public static PlayerActivity getInstance() {
        return instance;
    }

    /**
     * Shown only for offline playback while a network is up. After 3 s it slides up by its own
     * height over 500 ms, then hides.
     */
    private void showOfflineInfo(boolean show) {
        if (show && App.getInstance().isConnected()) {
            offlineInfoView.clearAnimation();
            offlineInfoView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - offlineInfoView.getHeight());
                translateAnimation.setDuration(500);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        offlineInfoView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                offlineInfoView.startAnimation(translateAnimation);
            }, 3000);
        }
    }

    /**
     * Linear scan of App's content list; returns null when the list is missing or empty, or has no
     * match.
     */
    private Content findContentById(String id) {
        if (App.getInstance().getContents() != null && !App.getInstance().getContents().isEmpty()) {
            for (int i = 0; i < App.getInstance().getContents().size(); i++) {
                if (App.getInstance().getContents().get(i).getId().equals(id)) {
                    return App.getInstance().getContents().get(i);
                }
            }
        }
        return null;
    }

    /**
     * A second Player.Listener for state, errors and tracks; the activity itself handles cues and
     * video size.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlayerError(PlaybackException error) {
            // Only ExoPlaybackException carries the type fields read below; other errors are
            // ignored here.
            if (!(error instanceof ExoPlaybackException)) return;
            ExoPlaybackException e = (ExoPlaybackException) error;
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // No codec name means no decoder was found. The message then tells whether the
                    // decoder query failed, a secure decoder was needed, or none exists for the
                    // MIME type. With a name, the decoder failed to start.
                    if ((decoderInitializationException.codecInfo == null ? null : decoderInitializationException.codecInfo.name) == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = String.format("%s %s", App.getInstance().getString(R.string.error_no_secure_decoder), decoderInitializationException.mimeType);
                        } else {
                            errorString = String.format("%s %s", App.getInstance().getString(R.string.error_no_decoder), decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = String.format("%s %s", App.getInstance().getString(R.string.error_instantiating_decoder), (decoderInitializationException.codecInfo == null ? null : decoderInitializationException.codecInfo.name));
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            // Falling behind a live window restarts at the live edge: the saved position is
            // cleared and initPlayer re-prepares. Any other error saves the position so that retry
            // resumes there.
            if (isBehindLiveWindow(e)) {
                resetPosition();
                initPlayer();
            } else {
                savePlaybackPosition();
                refreshUi();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buttons are refreshed first, since track availability may have changed.
            refreshUi();
            String text = "playWhenReady=" + playWhenReady + ", playbackState=";
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    showLoading();
                    text += "buffering";
                    break;
                case Player.STATE_ENDED:
                    hideLoading2();
                    text += "ended";
                    // The end of playback closes the screen unless the next-episode sheet is
                    // showing.
                    if (!bottomSheetShown)
                        finish();
                    break;
                case Player.STATE_IDLE:
                    // Going idle while paused is treated as an error.
                    if (!playWhenReady) {
                        hideLoading2();
                        showErrorRes(R.string.errorUnexpected);
                    }
                    text += "idle";
                    break;
                case Player.STATE_READY:
                    hideLoading2();
                    refreshUi();
                    text += "ready";
                    break;
                default:
                    hideLoading2();
                    text += "unknown";
                    break;
            }
            // Logs every state change at error level.
            Log.e("onStateChanged", text);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player != null && player.getPlayerError() != null) {
                // Update the resume position while the player is in the error state.
                savePlaybackPosition();
            }
        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {

            refreshUi();

            // Reference comparison: the same object delivered again is skipped.
            if (trackGroups != lastTrackGroups) {
                MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Warns when the content has video or audio that no renderer supports.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorRes(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorRes(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    /**
     * Only a started session is acted on, by sending the current item to the receiver.
     */
    private class CastSessionListener implements SessionManagerListener<Session> {
        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            reportCastSession();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }

    // Other methods for App

    private boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can be behind the live window; the cause chain is walked to find one.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public String getStreamUrl() {
        // Gives the controller the play URL taken from the intent.
        return playUrl;
    }

    /**
     * Stops playback and shows the server's message, and OK logs the user out. The status is sent
     * as an alert event labelled "S: " followed by the status.
     */
    @Override
    public void onRequestError(BaseResponse response) {
        releasePlayer();
        LoadingDialogBuilder refreshErrorDialog = new LoadingDialogBuilder(instance);
        refreshErrorDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), ((dialog, which) -> logoutUser(true)));
        refreshErrorDialog.create();
        refreshErrorDialog.updateMessage(response.getMessage());
        refreshErrorDialog.showDialog();
        String statusLabel = String.format(Locale.US, "S: %s", response.getStatus());
        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.failed_due_to_refresh_token), statusLabel, 0);
    }

    /**
     * Sends enable or disable with a label built from the network type (mobile, wifi or other) and
     * from VOD or live.
     */
    private void reportDataSaving(boolean activated) {
        switch (App.getInstance().getNetworkType()) {
            case ConnectivityManager.TYPE_MOBILE:
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_data_saving), activated ? App.getInstance().getString(R.string.enable) : App.getInstance().getString(R.string.disable), isVod ? App.getInstance().getString(R.string.mobileVod) : App.getInstance().getString(R.string.mobileLive), 0);
                break;

            case ConnectivityManager.TYPE_WIFI:
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_data_saving), activated ? App.getInstance().getString(R.string.enable) : App.getInstance().getString(R.string.disable), isVod ? App.getInstance().getString(R.string.wifiVod) : App.getInstance().getString(R.string.wifiLive), 0);
                break;

            default:
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_data_saving), activated ? App.getInstance().getString(R.string.enable) : App.getInstance().getString(R.string.disable), isVod ? App.getInstance().getString(R.string.unknownVod) : App.getInstance().getString(R.string.unknownLive), 0);
        }
    }

    @Override
    public RelativeLayout getControlsLayout() {
        return settingsArea;
    }

    /* Player Over Listener */

    @Override
    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Builds an online DRM session manager. Extra key request headers come as a flat name-value
     * array: ["a","1","b","2"] gives two headers, and a trailing unpaired name is ignored. Any
     * previous MediaDrm is released before a new one is opened.
     */
    private DefaultDrmSessionManager createDrmManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory =
                App.getInstance().buildHttpDataSourceFactory();

        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        releaseDrm();

        drmMediaDrm = FrameworkMediaDrm.newInstance(uuid);

        // The app-managed provider gives the manager the MediaDrm held in drmMediaDrm, which
        // releaseDrm frees later.
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(drmMediaDrm))
                .setMultiSession(multiSession)
                .build(drmCallback);
    }

    /**
     * Works like createDrmManager but for a download. The license URL uses a fixed custom value,
     * and the stored license key from the offline database is decoded from Base64 and set on the
     * manager with MODE_QUERY.
     */
    private DefaultDrmSessionManager createOfflineDrmManager(
            UUID uuid, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory = App.getInstance().buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(System.getProperty("blu.drmLicenseUrl", "https://drm.example/") + "?id=&custom=1", licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        releaseDrm();
        drmMediaDrm = FrameworkMediaDrm.newInstance(uuid);

        String drmLicenseKey = OfflineDatabase.getInstance().getContentByUri(downloadUri.toString()).getOfflineLicenseKey();
        byte[] drmLicenseKeyBytes = Base64.decode(drmLicenseKey, Base64.DEFAULT);

        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(drmMediaDrm))
                .setMultiSession(multiSession)
                .build(drmCallback);
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_QUERY, drmLicenseKeyBytes);
        // The play end date is checked and may be adjusted each time an offline manager is made.
        updateOfflineLicenseEnd();
        return drmSessionManager;
    }

    private void savePlaybackPosition() {
        if (player != null) {
            lastWindowIndex = player.getCurrentWindowIndex();
            // Clamped at 0, so a negative content position is never saved.
            lastPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Sizes buffers from free memory: half of it, in 6 MB steps of 10 s for the maximum and 5 s
     * for the minimum. For example, 300 MB free gives 150, /6 = 25, so 250,000 ms max and 125,000
     * ms min. With 20 MB free: 10, /6 = 1, giving 5,000 ms, which is raised to 15,000.
     */
    private int[] computeBufferDurations() {
        double headroomMb = MemoryUtils.getFreeMemoryMb();
        int headroomMbForBuffer = (int) (0.5d * headroomMb);
        int maxBufferMs = ((headroomMbForBuffer / 6) * 10) * 1000;
        int minBufferMs = ((headroomMbForBuffer / 6) * 5) * 1000;

        if (minBufferMs < 15000) {
            minBufferMs = 15000;
        }
        // Whenever the minimum is exactly 15,000, raised or reached in 3 steps, the maximum
        // becomes 50,000. For example, 36 MB free gives 18, /6 = 3, and the max of 30,000 becomes
        // 50,000.
        if (minBufferMs == 15000) {
            maxBufferMs = 50000;
        }

        return new int[]{minBufferMs, maxBufferMs};
    }

    private DataSource.Factory createDataSourceFactory(String contentId) {
        // The data source comes from the app, keyed by the id that readIntent passes.
        return App.getInstance().getDataSourceFactory(contentId);
    }

    private void readIntent() {
        // Offline mode is updated first, since the paywall check and the next-episode step read
        // it.
        updateAdsState();

        Intent intent = getIntent();
        String contentUriString = intent.getStringExtra("contentMediaUrl");
        String downloadUriString = intent.getStringExtra("contentMediaDownloadableUrl");
        // Missing URLs become empty Uris, never null.
        contentUri = Uri.parse(contentUriString == null ? "" : contentUriString);

        castUrl = intent.getStringExtra("contentMediaCastUrl");

        downloadUri = Uri.parse(downloadUriString == null ? "" : downloadUriString);

        subtitleUrl = intent.getStringExtra("contentMediaSubtitle");

        contentId = intent.getStringExtra("contentId");
        parentId = intent.getStringExtra("contentParentId");
        contentPageUrl = intent.getStringExtra("contentUrl");
        playUrl = intent.getStringExtra("contentPlayUrl");
        contentTitle = intent.getStringExtra("contentTitle");
        // Keeps the previous start offset when the extra is absent.
        startPosition = intent.getIntExtra("contentCurrentTime", startPosition);
        // the launchers name it "contentGalleryImage", an in-place switch (playContent) "contentLandscapeImage"
        landscapeImage = intent.getStringExtra(intent.hasExtra("contentGalleryImage") ? "contentGalleryImage" : "contentLandscapeImage");
        posterImage = intent.getStringExtra("contentPosterImage");
        containerUrl = intent.getStringExtra("contentContainerUrl");
        vodType = intent.getStringExtra("contentVodType");
        seriesTitle = intent.getStringExtra("seriesTitle");
        seriesGenre = intent.getStringExtra("seriesGenre");
        episodeNumber = intent.getStringExtra("episodeNumber");
        seasonNumber = intent.getStringExtra("seasonNumber");
        liveProgramName = intent.getStringExtra("liveProgramName");
        // An absent flag keeps its previous value. A live intent from playContent sets
        // isEpisode to false.
        isVod = intent.getBooleanExtra("isVod", isVod);
        isEpisode = intent.getBooleanExtra("isEpisode", isEpisode);
        // These extras may be null; a null videoTags turns off skip and next handling.
        recommendations = intent.getParcelableArrayListExtra("recommendationContents");
        videoTags = intent.getParcelableExtra("videoTags");
        props = intent.getParcelableExtra("props");

        timerText = "";

        drmScheme = intent.getStringExtra("drmScheme");
        drmMultiSession = intent.getBooleanExtra("drmMultiSession", false);

        // Only VOD checks for a usable download, matched by the download Uri.
        if (isVod) {
            Content offlineContent = OfflineDatabase.getInstance().getContentByUri(downloadUri.toString());
            isOffline = offlineContent != null && offlineContent.isOfflineContentUsable();
            // A usable offline copy with its license always plays with widevine, whatever the intent says; a clear copy has none.
            drmScheme = isOffline && offlineContent.getOfflineLicenseKey() != null ? "widevine" : drmScheme;
            // The banner appears only when playing offline while connected.
            showOfflineInfo(isOffline);
        }

        // Episodes use their own id for the data source; other content uses the parent id.
        dataSourceFactory = createDataSourceFactory(isEpisode ? contentId : parentId);

        // The checksum is an MD5 of a string joining fixed parts with the platform, content id and
        // session id; the same values come before it in streamingParams.
        String md5 = "SALT_PART_1_" + SessionManager2.getInstance().getPlatform() + "_SALT_PART_2" + contentId + "/SALT_PART_3_" + AppPreferences.getInstance().getUser().getSessionID();
        String checksum = App.getInstance().md5(md5);
        streamingParams = "type=vod&platform=" + SessionManager2.getInstance().getPlatform() + "&itemid=" + contentId + "&sessionid=" + AppPreferences.getInstance().getUser().getSessionID() + "&checksum=" + checksum + "&streamingURL=" + intent.getDataString();

        // Both stats libraries' player base and the Mux data are rebuilt for each content.
        initPlayerBase();
        initMux();
    }

    public void hideSystemUi() {
        // Full screen with hidden navigation; sticky immersive mode lets the bars reappear briefly
        // on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Picks DASH, HLS or progressive from the Uri and tells Mux the type. When offline, DASH and
     * HLS manifests are filtered to the downloaded track keys; an empty key list keeps every
     * track. Other types throw.
     */
    private MediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type = Util.inferContentType(uri);
        muxStats.setStreamType(type);

        switch (type) {
            case C.TYPE_DASH:
                // The DRM provider returns the current field each time a source asks, or
                // DRM_UNSUPPORTED for clear content.
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setManifestParser(
                                new FilteringManifestParser<>(new DashManifestParser(), getOfflineTrackKeys2()))
                        .setDrmSessionManagerProvider(mediaItem -> drmSessionManagerOrNone())
                        .createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(
                                new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), getOfflineTrackKeys2()))
                        .setDrmSessionManagerProvider(mediaItem -> drmSessionManagerOrNone())
                        .createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManagerProvider(mediaItem -> drmSessionManagerOrNone())
                        .createMediaSource(MediaItem.fromUri(uri));

            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private com.google.android.exoplayer2.drm.DrmSessionManager drmSessionManagerOrNone() {
        return drmSessionManager != null ? drmSessionManager : com.google.android.exoplayer2.drm.DrmSessionManager.DRM_UNSUPPORTED;
    }

    private List<StreamKey> getOfflineTrackKeys2() {
        // When isOffline is true, the download entry must exist in the offline database.
        return isOffline ? OfflineDatabase.getInstance().getContentByUri(downloadUri.toString()).getOfflineTrackKeys() : Collections.emptyList();
    }

    /**
     * Switches this screen to another item in place. It builds an intent the way a launcher would,
     * replaces the current intent, releases the old content and starts the new one. Does nothing
     * unless the app is active.
     */
    public void playContent(Content content, boolean isContinueWatching, Props props, boolean isLive) {
        if (App.getInstance().isActive()) {
            Intent intent = new Intent();
            if (isLive) {
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_play_LiveTV), contentTitle, TextUtils.isEmpty(liveProgramName) ? "" : liveProgramName, 0);
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_saving_total_LiveTV), AppPreferences.getInstance().isPlayerQualityLimit() ? App.getInstance().getString(R.string.enable) : App.getInstance().getString(R.string.disable), contentTitle, 0);

                intent.putExtra("contentMediaUrl", content.getMedia().getSource());
                intent.putExtra("contentMediaCastUrl", content.getMedia().getSource());
                intent.putExtra("contentId", content.getId());
                // Live items use their own id as the parent id.
                intent.putExtra("contentParentId", content.getId());
                intent.putExtra("contentUrl", content.getUrl());
                intent.putExtra("contentPlayUrl", content.getPlayUrl());
                intent.putExtra("contentTitle", content.getTitle());
                intent.putExtra("contentLandscapeImage", content.getImage());
                intent.putExtra("contentContainerUrl", content.getContainerUrl());
                intent.putExtra("liveProgramName", "");
                intent.putExtra("isVod", false);
                intent.putExtra("isEpisode", false);
                intent.putExtra("props", props);
                // DRM items use the widevine scheme, and null leaves clear streams without one.
                intent.putExtra("drmScheme", content.getMedia().isDRM() ? "widevine" : null);
                intent.putExtra("drmMultiSession", false);
            } else {
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_saving_total_VOD), AppPreferences.getInstance().isPlayerQualityLimit() ? App.getInstance().getString(R.string.enable) : App.getInstance().getString(R.string.disable), seriesTitle + " S" + content.getSeasonNumber() + "E" + content.getEpisodeNumber(), 0);

                Content contentObject = findContentById(content.getId());
                int remaining = contentObject != null ? contentObject.getDuration() - contentObject.getCurrentTime() : 0;
                // Resumes only when at least 60 s are left. A duration of 2,400 with a current
                // time of 2,380 leaves 20, so playback starts at 0; a current time of 1,200
                // resumes there.
                int currentTime = contentObject != null && remaining >= 60 ? contentObject.getCurrentTime() : 0;

                intent.putExtra("contentMediaUrl", content.getVodMediaUrl());
                intent.putExtra("contentMediaCastUrl", content.getMedia().getSource());
                intent.putExtra("contentMediaDownloadableUrl", content.getDownloadMediaUrl());
                intent.putExtra("contentMediaSubtitle", content.getMediaSubtitlesMapString());
                // The episode's media id becomes contentId.
                intent.putExtra("contentId", content.getMedia().getId());
                intent.putExtra("contentParentId", content.getParentId());
                intent.putExtra("contentUrl", content.getUrl());
                intent.putExtra("contentPlayUrl", content.getPlayUrl());
                intent.putExtra("contentTitle", seriesTitle + " | " + App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason) + content.getSeasonNumber() + " | " + App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode) + content.getEpisodeNumber());
                intent.putExtra("contentCurrentTime", isContinueWatching ? currentTime : 0);
                intent.putExtra("contentLandscapeImage", content.getImage());
                intent.putExtra("contentPosterImage", content.getPosterImage());
                intent.putExtra("contentContainerUrl", containerUrl);
                intent.putExtra("contentVodType", content.getVodType());
                intent.putExtra("seriesTitle", seriesTitle);
                intent.putExtra("seriesGenre", seriesGenre);
                intent.putExtra("episodeNumber", String.valueOf(content.getEpisodeNumber()));
                intent.putExtra("seasonNumber", String.valueOf(content.getSeasonNumber()));
                intent.putExtra("isVod", true);
                intent.putExtra("isEpisode", true);
                intent.putParcelableArrayListExtra("recommendationContents", recommendations);
                intent.putExtra("videoTags", content.getVideoTags());
                intent.putExtra("props", props);
                intent.putExtra("drmScheme", content.getMedia().isDRM() ? "widevine" : null);
                intent.putExtra("drmMultiSession", false);
            }
            // Order: set the new intent, release with the old fields (saving the old watch data),
            // build the new player from the new intent, then report the change to Mux.
            controller.hideControls();
            firstPlayReport = true;
            setIntent(intent);
            releaseForNextContent();
            initPlayer();
            // Reports with the video data that initMuxStats just filled for the new item.
            muxStats.videoChange(muxVideoData);
        }
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }
}
