/*
 * Draws and drives a playback control layer over a video player: play/pause, skips of 10 position
 * units, a 0–1000 seek bar with a time label that follows the thumb, a horizontal channel strip
 * for live streams, and a banner ad shown while paused. All player state is read through the
 * nested PlayerController interface. Each user action refreshes progress and button states and
 * rearms a 5 second auto-hide message on ControlsHandler. The controller, live flag and item id
 * setters must run before setAnchorView, because it inflates the layout and bindViews reads them
 * at once. showControls fades the layer in and starts a 100 ms refresh loop; hideControls fades it
 * out and stops that loop.
 */
package player;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import lorravia.statsv3.model.PlayerFastForward;
import lorravia.statsv3.model.PlayerFastRewind;

import app.core.ContentCache;
import app.core.AdManagerCache;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.AdTargeting;
import com.ixrerel.blu.android.retrofit.model.AdManagerData;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Formatter;
import java.util.Locale;

import app.base.BaseActivity;

import app.ui.adapter.LiveCollectionAdapter2;

import managers.SessionManager2;

public class PlayerControlView extends FrameLayout {

    private PlayerController playerController;
    private BaseActivity context;
    private View controllerView;
    private ViewGroup anchorView;
    /**
     * True between showControls and hideControls; updateBottomMargin reads it to decide whether
     * the subtitles must be lifted above the controls.
     */
    private boolean controlsVisible;
    private ImageView playPauseButton;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private LinearLayout seekBarArea;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView backToLiveIcon;
    private LinearLayout backToLiveArea;
    /**
     * One builder is shared by every formatTime call through timeFormatter, and formatTime clears
     * it before each use.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * The start offset last passed to setPaddingOffsets, kept so the time label can be placed over
     * the seek bar thumb.
     */
    private int startPadding;
    /**
     * Y of the VOD time label, captured after its first real layout; 0 means not yet measured, and
     * updateBottomMargin then adds no margin.
     */
    private int seekBarY;
    private boolean isLive;
    private DynamicSpacingRecyclerView channelList;
    private String itemId;
    private String contentTitle;
    private String vodType;
    private String genreString;
    /**
     * Index of the current item in the cached recent-content list; it keeps its previous value if
     * no id matches.
     */
    private int selectedChannelIndex;
    /**
     * Horizontal offset that centers one channel card in the strip, e.g. a 1080 px strip with 300
     * px cards gives (1080 - 300) / 2 = 390.
     */
    private int centerOffset;
    private NoPredictiveAnimationsLinearLayoutManager channelLayoutManager;
    /**
     * Despite the name, this runs refreshLater, which reposts itself every 100 ms; hideControls
     * removes it to end the loop.
     */
    private Runnable hideRunnable;
    private FrameLayout adContainer;
    /**
     * Gates the ad layout listener so the pause ad is requested at most once per showAd call;
     * resume paths set it true so a pending layout pass cannot load an ad after playback restarts.
     */
    private boolean adLoadStarted = false;
    /**
     * Message 1 on this handler triggers hideControls; resetHideTimer and showControls replace any
     * pending one.
     */
    private Handler handler = new ControlsHandler(this);
    private AdTargeting adTargeting = null;

    private AdManagerAdView adView;
    private LiveCollectionAdapter2 channelAdapter;

    public PlayerControlView(BaseActivity context) {

        super(context);
        this.context = context;
        timeBuilder = new StringBuilder();
        // Locale.ENGLISH keeps the time digits ASCII whatever the device locale is.
        timeFormatter = new Formatter(timeBuilder, Locale.ENGLISH);
    }

    /**
     * When the player is in error the button acts as retry. When it is playing it pauses, releases
     * the player and shows the pause ad. Otherwise it starts playback. Both the retry and start
     * paths also hide the ad and, for live, drop the top-area padding the ad needed.
     */
    private void togglePlayPause() {

        if (playerController == null) return;

        if (playerController.isError()) {
            playerController.retry();
            // Marks the ad as handled so a layout pass still pending from showAd will not load it
            // now that playback resumes.
            adLoadStarted = true;
            adContainer.setVisibility(GONE);
            if (isLive) {
                removeTopAreaBottomPadding();
            }
        } else if (playerController.isPlaying()) {
            playerController.pause();
            playerController.release();
            showAd();
        } else {
            playerController.start();
            adLoadStarted = true;
            adContainer.setVisibility(GONE);
            if (isLive) {
                removeTopAreaBottomPadding();
            }
        }

        // Refresh after any of the three branches so the icon and seek bar match the new player
        // state right away.
        updateProgress();
        updateButtonStates();
        resetHideTimer();
    }

    public void resetHideTimer() {

        // Removing message 1 first keeps a single pending hide, so controls vanish 5 s after the
        // last interaction rather than the first.
        final int DEFAULT_SHOW_TIMEOUT_MS = 5 * 1000;
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), DEFAULT_SHOW_TIMEOUT_MS);
    }

    private View inflateControllerView() {

        // Inflated with no parent, so the root's XML layout params are dropped; setAnchorView
        // supplies MATCH_PARENT params when it adds the view.
        controllerView = LayoutInflater.from(context).inflate(R.layout.view_player_controller, null);
        bindViews(controllerView);
        return controllerView;
    }

    /**
     * Looks up every child view, wires listeners, and builds either the live channel strip or the
     * VOD time layout depending on isLive. It ends by adding this view to anchorView, so
     * playerController and anchorView must already be set.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {

        rewindButton = view.findViewById(R.id.bt_player_controller_rewind);
        playPauseButton = view.findViewById(R.id.bt_player_controller_play_pause);
        forwardButton = view.findViewById(R.id.bt_player_controller_forward);
        seekBarArea = view.findViewById(R.id.ll_player_controller_seek_bar_area);
        seekBar = view.findViewById(R.id.sb_player_controller_progress);
        currentTimeView = view.findViewById(R.id.tv_player_controller_vod_current_time);
        totalTimeView = view.findViewById(R.id.tv_player_controller_vod_total_time);
        channelList = view.findViewById(R.id.rv_player_controller_live_channel);
        backToLiveArea = view.findViewById(R.id.ll_player_back_to_live_area);
        backToLiveIcon = view.findViewById(R.id.iv_player_back_to_live_icon);

        playPauseButton.setOnClickListener(playPauseClickListener);
        rewindButton.setOnClickListener(rewindClickListener);
        forwardButton.setOnClickListener(forwardClickListener);
        adContainer = view.findViewById(R.id.ad_view_container);

        // The seek bar works in thousandths of the duration; updateProgress and seekListener both
        // scale by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setSplitTrack(false);

        // Any touch on the controls layout rearms the hide timer; the listener returns false so
        // the touch still reaches the buttons.
        playerController.getControlsLayout()
        .setOnTouchListener((v, event) -> onControllerTouch(v, event));

        if (isLive) {

            channelList.setVisibility(VISIBLE);
            backToLiveArea.setVisibility(VISIBLE);

            channelLayoutManager = new NoPredictiveAnimationsLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            channelList.setLayoutManager(channelLayoutManager);
            channelList.playerChannelItemDecorationEnable();
            channelList.setOnTouchListener((v, event) -> onChannelTouch(v, event));

            // Must run before the adapter is built so the adapter receives the right selected
            // index.
            updateSelectedChannel();

            channelAdapter = new LiveCollectionAdapter2(context, ContentCache.getInstance().getRecentContent(), selectedChannelIndex);
            channelAdapter.setClickListener(position -> onChannelSelected(position));
            channelList.setAdapter(channelAdapter);

            // Measured sizes are 0 until the first real layout, so centering waits for a pass with
            // a positive height and then removes itself to run only once.
            channelList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (channelList.getMeasuredHeight() > 0) {
                        channelList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int recyclerWidth = channelList.getMeasuredWidth();
                        int cardWidth = channelAdapter.computeItemWidth();
                        centerOffset = (recyclerWidth - cardWidth) / 2;

                        if (channelLayoutManager != null) {
                            channelLayoutManager.scrollToPositionWithOffset(selectedChannelIndex, centerOffset);
                        }
                    }
                }
            });

            backToLiveArea.setOnClickListener(view1 -> goToLive(view1));

        } else {

            totalTimeView.setVisibility(VISIBLE);
            // Waits for a measured label before reading its Y, since getY is meaningless before
            // layout; the listener runs once and then pushes the subtitle margin.
            currentTimeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (currentTimeView.getMeasuredHeight() > 0) {
                        currentTimeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        seekBarY = (int) currentTimeView.getY();
                        updateBottomMargin();
                    }
                }
            });
        }

        // Added hidden and fully transparent so showControls can fade it in from alpha 0.
        setVisibility(GONE);
        setAlpha(0f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        anchorView.addView(this, params); // Layout'a ekle
    }

    /**
     * Builds analytics props for a channel pick from the strip, then asks the hosting activity to
     * switch to the chosen content. The context must be a PlayerActivity for the casts below to
     * hold.
     */
    private void onChannelSelected(int position) {

        Content selectedContent = channelAdapter.getItems().get(position);

        Props props = new Props();
        props.setUrl(playerController.getStreamUrl());
        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePlayerChannelSelection));
        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePlayerChannelSelection));
        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePlayerChannelSelection));
        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
        props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));

        ((PlayerActivity) context).sendPlayItemChange2(selectedContent.getId(), selectedContent.getTitle(), true);
        ((PlayerActivity) context).playContent(selectedContent, false, props, true);
    }

    /**
     * Jumping to the duration moves a live stream to its newest position.
     */
    private void goToLive(View view) {

        playerController.seekTo(playerController.getDuration());
        updateProgress();
        updateButtonStates();
        resetHideTimer();
    }

    /**
     * Body of the 100 ms refresh loop: it updates the bar and buttons and reposts itself until
     * hideControls removes it.
     */
    private void refreshLater() {

        updateProgress();
        updateButtonStates();
        handler.postDelayed(hideRunnable, 100);
    }

    /**
     * Builds an ad request whose custom targeting comes from adTargeting, with empty strings when
     * none was set. It picks the ad slot by genre and loads a banner into adContainer. When the
     * cache has no entry for the slot, the container is hidden instead.
     */
    private void loadPauseAd() {

        adView = new AdManagerAdView(context);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .addCustomTargeting("BrivoLor_pageid", adTargeting != null ? adTargeting.getContentId() : "")
                .addCustomTargeting("BrivoLor_icerik", adTargeting != null ? adTargeting.getContentId() : "")
                .addCustomTargeting("BrivoLor_yerli_yabanci", adTargeting != null ? adTargeting.getContentLocalType() : "")
                .addCustomTargeting("BrivoLor_tur", adTargeting != null ? adTargeting.getGenreString() : "")
                .addCustomTargeting("BrivoLor_sezon", adTargeting != null ? adTargeting.getSeasonNumber() + "" : "")
                .addCustomTargeting("BrivoLor_bolum", String.valueOf(adTargeting != null ? adTargeting.getEpisodeNumber() : ""))
                .addCustomTargeting("BrivoLor_yapimci_sirket", adTargeting != null ? adTargeting.getContentChannel() : "")
                .addCustomTargeting("BrivoLor_yil", String.valueOf(adTargeting != null ? adTargeting.getContentYear() : ""))
                .addCustomTargeting("BrivoLor_canli_tv_kanal", String.valueOf(adTargeting != null ? adTargeting.getContentYear() : ""))
                .build();

        AdManagerData adManagerData;

        // A genre containing this marker selects the kids pause slot; a null genre falls through
        // to the general slot.
        if (genreString != null && genreString.contains("Çocuk")) {
            
            adManagerData = AdManagerCache.getInstance().getAdManagerData().get("PauseKidsAd");
            
        } else {
            
            adManagerData = AdManagerCache.getInstance().getAdManagerData().get("PausePlayerAd");
        }

        if (adManagerData != null) {

            adView.setAdUnitId(adManagerData.getAgwAdResponse().getAdUnit());
            adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Falls back to the standard banner size when the slot has no size.
            AdSize adSize = adManagerData.getAgwAdResponse().getAdSize() != null ? adManagerData.getAgwAdResponse().getAdSize() : AdSize.BANNER;
            adView.setAdSizes(adSize);
            adView.loadAd(adRequest);

        } else {

            adContainer.setVisibility(GONE);

            if (isLive) {
                removeTopAreaBottomPadding();
            }
        }
    }

    /**
     * Clears only the bottom padding of the top area and keeps the other three sides; used for
     * live streams when no ad is on screen.
     */
    private void removeTopAreaBottomPadding() {

        RelativeLayout topArea = findViewById(R.id.rl_player_controller_top_area);
        int left = topArea.getPaddingLeft();
        int top = topArea.getPaddingTop();
        int right = topArea.getPaddingRight();
        int bottom = 0;
        topArea.setPadding(left, top, right, bottom);
    }

    /**
     * Gives back the bottom padding of the top area so a visible ad below it has room; the other
     * sides are kept as they are.
     */
    private void restoreTopAreaBottomPadding() {

        RelativeLayout topArea = findViewById(R.id.rl_player_controller_top_area);
        int left = topArea.getPaddingLeft();
        int top = topArea.getPaddingTop();
        int right = topArea.getPaddingRight();
        int bottom = getResources().getDimensionPixelSize(R.dimen.margin36);
        topArea.setPadding(left, top, right, bottom);
    }

    /**
     * Input is taken as seconds. Hours appear only when nonzero, e.g. 3725 gives "1:02:05" and 65
     * gives "01:05". The returned String is a copy, so clearing the builder on the next call does
     * not change earlier results.
     */
    private String formatTime(int seconds) {
        
        int secs = seconds % 60;
        int mins = (seconds / 60) % 60;
        int hours = seconds / 3600;
        timeBuilder.setLength(0);
        
        if (hours > 0) {
            return timeFormatter.format(Locale.ENGLISH, "%d:%02d:%02d", hours, mins, secs).toString();
        } else {
            return timeFormatter.format(Locale.ENGLISH, "%02d:%02d", mins, secs).toString();
        }
    }

    /**
     * Maps the position onto the 0–1000 bar, fills in the buffer, writes both time labels and
     * moves the current-time label over the thumb. With no controller it returns early.
     */
    private void updateProgress() {

        if (playerController == null) return;
        int position = playerController.getCurrentPosition();
        int duration = playerController.getDuration();

        if (!playerController.isReady()) {

            // Before the player is ready both tracks are drawn full.
            seekBar.setProgress(1000); // max kabul edilen 1000 değerine eşitlendi
            seekBar.setSecondaryProgress(1000); // buffer da dolu gösterilsin

        } else if (duration > 0) {

            // Uses long math to avoid int overflow, e.g. position 30 of duration 120 gives 1000 *
            // 30 / 120 = 250. A zero duration skips this branch, which avoids dividing by zero.
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);

            // Offline content counts as fully buffered; 40 percent buffered becomes 400 on the
            // 0–1000 secondary track.
            int percent = ((PlayerActivity) context).isOfflineContent() ? 100 : playerController.getBufferedPercent();
            seekBar.setSecondaryProgress(percent * 10);
        }

        totalTimeView.setText(String.format("-%s", formatTime(duration - position)));
        currentTimeView.setText(formatCurrentTime(duration, position));
        int seekPaddingEnd = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin20));
        int correctPadding = seekPaddingEnd / 2;
        int timeWidth = currentTimeView.getMeasuredWidth();
        int correctWidth = timeWidth / 2;
        int thumbPosition = seekBar.getThumb().getBounds().centerX();
        int seekPaddingStart = seekBar.getPaddingStart();
        int extraStart = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
        // Centers the label over the thumb. Example: startPadding 0, extraStart 48, seek padding
        // 20, thumb center 300, correctPadding 30 and label width 100 give 0 + 48 + 20 + 300 - 30
        // - 50 = 288.
        int finalPosition = startPadding + extraStart + seekPaddingStart + thumbPosition - correctPadding - correctWidth;
        currentTimeView.setX(finalPosition);
    }

    /**
     * Only drags by the user seek. The new position is duration * progress / 1000, e.g. progress
     * 250 of duration 400 seeks to 100. The labels and their placement are then updated the same
     * way as in updateProgress.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {

            if (playerController == null) return;
            // Programmatic setProgress calls from updateProgress also land here; the fromUser
            // check keeps them from seeking.
            if (!fromUser) return;

            long duration = playerController.getDuration();
            long newPosition = duration * progress / 1000L;
            playerController.seekTo((int) newPosition);
            totalTimeView.setText(String.format("-%s", formatTime((int) (duration - newPosition))));
            currentTimeView.setText(formatCurrentTime((int) duration, (int) newPosition));

            int seekPaddingEnd = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin20));
            int correctPadding = seekPaddingEnd / 2;
            int timeWidth = currentTimeView.getMeasuredWidth();
            int correctWidth = timeWidth / 2;
            int thumbPosition = seekBar.getThumb().getBounds().centerX();
            int seekPaddingStart = seekBar.getPaddingStart();
            int extraStart = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
            int finalPosition = startPadding + extraStart + seekPaddingStart + thumbPosition - correctPadding - correctWidth;
            currentTimeView.setX(finalPosition);
            resetHideTimer();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            resetHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            resetHideTimer();
        }
    };

    /**
     * For VOD this is the elapsed time. For live it is the distance behind the live edge: duration
     * 100 at position 40 shows "-01:00", and at or past the edge it shows "00:00" with no minus
     * sign.
     */
    private String formatCurrentTime(int duration, int position) {

        if (isLive) {
            
            int remaining = duration - position;
            String display = remaining <= 0 ? "%s" : "-%s";
            return String.format(display, formatTime(Math.max(remaining, 0)));
            
        } else {

            return formatTime(position);
        }
    }

    /**
     * While controls show, the subtitle bottom margin is the screen height minus the label's Y,
     * lifting subtitles above the seek area; when hidden, or when seekBarY is 0, the margin is 0.
     */
    private void updateBottomMargin() {

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) playerController.getSubtitleView().getLayoutParams();

        if (controlsVisible) { // show ederken margin ekle
            params.setMargins(0, 0, 0, seekBarY == 0 ? 0 : context.getScreenHeight() - seekBarY);
        } else { // hide ederken margin kaldır
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Reports the skip with the position and duration from before the seek, then moves 10 units
     * forward, capped at the duration, e.g. position 95 of duration 100 lands on 100.
     */
    public void fastForward() {

        if (playerController == null) return;
        new PlayerFastForward.PlayerFastForwardBuilder()
            .setContentTitle(contentTitle)
            .setCurrentPosition(playerController.getCurrentPosition())
            .setDuration(playerController.getDuration())
            .setItemId(itemId)
            .setVodType(vodType)
            .build()
            .sendPlayerFastForward();
        playerController.seekTo(Math.min(playerController.getCurrentPosition() + 10, playerController.getDuration()));
        updateProgress();
        updateButtonStates();
        resetHideTimer();
    }

    /**
     * Reports the skip with the position from before the seek, then moves back 10 units, never
     * below 0.
     */
    public void fastRewind() {

        if (playerController == null) return;
        new PlayerFastRewind.PlayerFastRewindBuilder()
            .setContentTitle(contentTitle)
            .setCurrentPosition(playerController.getCurrentPosition())
            .setDuration(playerController.getDuration())
            .setItemId(itemId)
            .setVodType(vodType)
            .build()
            .sendPlayerFastRewind();
        playerController.seekTo(Math.max(playerController.getCurrentPosition() - 10, 0));
        updateProgress();
        updateButtonStates();
        resetHideTimer();
    }

    /**
     * Fades both the controls layout and this view to 0 over 250 ms and sets them GONE when each
     * fade ends. It hides the overlay, clears the subtitle margin and stops the refresh loop.
     */
    public void hideControls() {

        controlsVisible = false;
        updateBottomMargin();
        playerController.getControlsLayout().animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Recenters the selected channel so the strip shows it the next time the controls
                // appear.
                if (channelLayoutManager != null) {
                    channelLayoutManager.scrollToPositionWithOffset(selectedChannelIndex, centerOffset);
                }
                playerController.getControlsLayout().setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animate().alpha(0f).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (channelLayoutManager != null) {
                    channelLayoutManager.scrollToPositionWithOffset(selectedChannelIndex, centerOffset);
                }
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (playerController.getOverlayLayout() != null) {

            playerController.getOverlayLayout().setVisibility(GONE);
        }

        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Hides the ad and marks it handled, so a pending layout pass will not load one; a no-op
     * before the views are bound.
     */
    public void hideAdContainer() {

        if (adContainer != null) {
            adLoadStarted = true;
            adContainer.setVisibility(GONE);

            if (isLive) {
                removeTopAreaBottomPadding();
            }
        }
    }

    /**
     * Shows the controls, hiding the skip buttons when an overlay layout is present, and fades
     * both layers to full alpha over 250 ms. It then starts the 100 ms refresh loop and schedules
     * the auto-hide 5 s later.
     */
    public void showControls() {

        controlsVisible = true;
        playerController.getControlsLayout().setVisibility(VISIBLE);

        if (playerController.getOverlayLayout() != null) {

            playerController.getOverlayLayout().setVisibility(VISIBLE);
            forwardButton.setVisibility(GONE);
            rewindButton.setVisibility(GONE);

        } else {

            forwardButton.setVisibility(VISIBLE);
            rewindButton.setVisibility(VISIBLE);
        }

        playerController.getControlsLayout().animate().alpha(1f).setDuration(250).setListener(null);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(250).setListener(null);
        updateProgress();
        updateButtonStates();
        updateBottomMargin();
        // Each call assigns a new runnable; hideControls only removes the one stored last.
        hideRunnable = () -> refreshLater();
        handler.post(hideRunnable);

        final int DEFAULT_SHOW_TIMEOUT_MS = 5 * 1000;
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), DEFAULT_SHOW_TIMEOUT_MS);
    }

    /**
     * Shows the pause ad only when the user's ads flag is on and the geo region equals the fixed
     * value. The ad itself loads on the next layout pass of the container, through
     * addAdLayoutListener.
     */
    public void showAd() {

        if (!SessionManager2.getInstance().getUser().isAdsVisible()) return;
        if (!"brivolor".equals(SessionManager2.getInstance().getGeoInfo().getRegion())) return;

        // Resetting the flag lets the layout listener request exactly one ad.
        adLoadStarted = false;
        adContainer.setVisibility(VISIBLE);
        adContainer.removeAllViews();
        addAdLayoutListener();

        if (isLive) {
            restoreTopAreaBottomPadding();
        }
    }

    /**
     * Finds the current item in the cached recent list by comparing ids without regard to case,
     * stopping at the first match. Only live streams are handled; when nothing matches, the
     * previous index stays.
     */
    public void updateSelectedChannel() {

        if (isLive) {

            for (int i = 0; i < ContentCache.getInstance().getRecentContent().size(); i++) {

                String selectedContentId = itemId;
                String channelItemId = ContentCache.getInstance().getRecentContent().get(i).getId();

                if (selectedContentId.toLowerCase().equals(channelItemId.toLowerCase())) {

                    selectedChannelIndex = i;
                    break;
                }
            }

            if (channelAdapter != null) {
                channelAdapter.setSelectedPosition(selectedChannelIndex);
            }
        }
    }

    /**
     * Sets what each control can do from the player state. Forward is off on the live edge, rewind
     * is off at the beginning and back-to-live is off when already live. The play button shows
     * refresh on error and pause or play otherwise. The seek bar style is then chosen from
     * readiness, live state, offline content and low-data mode.
     */
    public void updateButtonStates() {

        // Returns quietly before the views are bound.
        if (controllerView == null || playPauseButton == null || playerController == null) return;
        seekBar.setEnabled(playerController.isReady());
        forwardButton.setEnabled(playerController.isReady() && !playerController.isLive());
        rewindButton.setEnabled(playerController.isReady() && !playerController.isAtBeginning());
        backToLiveArea.setEnabled(!playerController.isLive());
        forwardButton.setImageResource(playerController.isReady() && !playerController.isLive() ? R.drawable.ic_player_fast_forward_active : R.drawable.ic_player_fast_forward_passive);
        rewindButton.setImageResource(playerController.isReady() && !playerController.isAtBeginning() ? R.drawable.ic_player_fast_rewind_active : R.drawable.ic_player_fast_rewind_passive);
        backToLiveIcon.setImageResource(playerController.isLive() ? R.drawable.ic_live_enable : R.drawable.ic_live_disable);

        if (playerController.isError()) {

            playPauseButton.setImageResource(R.drawable.ic_player_refresh);

        } else {

            if (playerController.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_player_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_player_play);
            }
        }

        if (!playerController.isReady()) {

            currentTimeView.setBackgroundResource(R.drawable.transparent_gray_rectangle_radius_corner);
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_seekbar_progress_passive));
            seekBar.setThumb(getResources().getDrawable(R.drawable.player_seekbar_thumb_passive));

        } else if (!isLive && (((PlayerActivity) context).isOfflineContent() || !SessionManager2.getInstance().isLowDataMode())) {

            currentTimeView.setBackgroundResource(R.drawable.transparent_gray_rectangle_radius_corner);
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_seekbar_progress));
            seekBar.setThumb(getResources().getDrawable(R.drawable.player_seekbar_thumb));

        } else if (SessionManager2.getInstance().isLowDataMode() && (!isLive || SessionManager2.getInstance().getUser().isAllowed())) {

            currentTimeView.setBackgroundResource(R.drawable.transparent_green_rectangle_radius_corner);
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_seekbar_progress_low));
            seekBar.setThumb(getResources().getDrawable(R.drawable.player_seekbar_thumb_low));

        } else {

            currentTimeView.setBackgroundResource(R.drawable.transparent_gray_rectangle_radius_corner);
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.player_seekbar_progress_live));
            seekBar.setThumb(getResources().getDrawable(R.drawable.player_seekbar_thumb_live));
        }
    }

    /**
     * A nonzero start offset takes priority for the controls layout padding; only when it is 0 is
     * a nonzero end offset used, and with both 0 that padding stays as it is. The seek area always
     * gets both offsets.
     */
    public void setPaddingOffsets(int startOffset, int endOffset) {

        int verticalPadding = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8));
        int horizontalPadding = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
        startPadding = startOffset;

        if (startOffset != 0) {

            playerController.getControlsLayout().setPadding(startOffset, verticalPadding, horizontalPadding, verticalPadding);

        } else if (endOffset != 0) {

            playerController.getControlsLayout().setPadding(horizontalPadding, verticalPadding, endOffset, verticalPadding);
        }

        seekBarArea.setPadding(startOffset, 0, endOffset, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Without a controller every key is consumed, so none reach the player or the activity.
        if (playerController == null) return true;
        int keyCode = event.getKeyCode();
        // Counts only the first down event, so held keys and key-up events do not toggle play or
        // pause again.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {

            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:

                if (uniqueDown) {
                    togglePlayPause();
                }

                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY:

                if (uniqueDown && !playerController.isPlaying()) {
                    playerController.start();
                    resetHideTimer();
                }

                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:

                if (uniqueDown && playerController.isPlaying()) {
                    playerController.pause();
                    resetHideTimer();
                }

                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:

                // Volume keys go through to the system and do not rearm the hide timer.
                return super.dispatchKeyEvent(event);

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:

                if (uniqueDown) {
                    hideControls();
                }

                return true;

            // Any other key keeps the controls up for another 5 s and is passed on.
            default:

                resetHideTimer();
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Detaches this view from the anchor and drops old children before inflating, so calling it
     * again does not leave two copies; bindViews then re-adds this view to the new anchor.
     */
    public void setAnchorView(ViewGroup view) {

        anchorView = view;
        anchorView.removeView(this);
        removeAllViews();
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = inflateControllerView();
        addView(v, frameLayoutParams);
    }

    /**
     * Returns false so the touch is not consumed and still reaches the controls underneath.
     */
    private boolean onControllerTouch(View view, MotionEvent motionEvent) {

        resetHideTimer();
        return false;
    }

    private boolean onChannelTouch(View view, MotionEvent motionEvent) {

        resetHideTimer();
        return false;
    }

    private void onRewindClick(View view) {

        fastRewind();
    }

    private void onPlayPauseClick(View view) {

        togglePlayPause();
    }

    private void onForwardClick(View view) {

        fastForward();
    }

    private View.OnClickListener rewindClickListener = view -> onRewindClick(view);
    private View.OnClickListener playPauseClickListener = view -> onPlayPauseClick(view);
    private View.OnClickListener forwardClickListener = view -> onForwardClick(view);

    /**
     * Loads the pause ad on the first layout pass of the container after showAd makes it visible.
     * The listener stays attached, and adLoadStarted keeps later passes from loading again.
     */
    private void addAdLayoutListener() {

        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!adLoadStarted) {
                    adLoadStarted = true;
                    loadPauseAd();
                }
            }
        });
    }

    public boolean isControlsVisible() {

        return controlsVisible;
    }

    public ImageView getPlayPauseButton() {

        return playPauseButton;
    }

    /**
     * Trackball input rearms the hide timer but is not consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {

        resetHideTimer();
        return false;
    }

    public void setAdTargeting(AdTargeting adTargeting) {

        this.adTargeting = adTargeting;
    }

    public void setContentTitle(String contentTitle) {

        this.contentTitle = contentTitle;
    }

    public void setGenreString(String genreString) {

        this.genreString = genreString;
    }

    public void setIsLive(boolean isLive) {

        this.isLive = isLive;
    }

    public void setItemId(String itemId) {

        this.itemId = itemId;
    }

    public void setPlayerController(PlayerController playerController) {

        this.playerController = playerController;
    }

    public void setVodType(String vodType) {

        this.vodType = vodType;
    }

    /**
     * Turns message 1 into hideControls; other message codes, a null view or a missing controller
     * are ignored.
     */
    private static class ControlsHandler extends Handler {

        PlayerControlView view;

        ControlsHandler(PlayerControlView view) {

            this.view = view;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            if (view != null && view.playerController != null && msg.what == 1) {
                view.hideControls();
            }
        }
    }

    /**
     * Player operations this view needs, implemented by the host. Positions and durations are the
     * same units that formatTime treats as seconds, and getBufferedPercent is read as 0–100.
     */
    public interface PlayerController {

        ConstraintLayout getOverlayLayout();

        RelativeLayout getControlsLayout();

        SubtitleView getSubtitleView();

        String getStreamUrl();

        boolean isAtBeginning();

        boolean isLive();

        boolean isPlaying();

        boolean isReady();

        boolean isError();

        int getDuration();

        int getCurrentPosition();

        int getBufferedPercent();

        void retry();

        void seekTo(long position);

        void start();

        void pause();

        void release();
    }
}
