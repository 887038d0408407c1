/*
 * Shows the program guide for one channel, picked by an index from the intent into the cached
 * channel list. onCreate reads the index and then runs setupViews. That sizes the logo and play
 * icon from the screen and calls showChannelEpg. showChannelEpg renders from ContentCache, or
 * calls loadEpg when the cache is empty; a successful load stores the list and calls
 * showChannelEpg again, which then takes the cached branch. Rendering fills the header with the
 * current program and how much of it has passed, and gives the list adapter the programs of all
 * days as one list.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.adapters.EpgListAdapter;
import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.ContentCache;
import app.core.LocaleHelper;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.playback.PlaybackLauncher;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import managers.SessionManager2;

/**
 * {@link BaseActivity} implementation for representing EPG programs via a separate screen
 */
public class EPGActivity extends BaseActivity {

    // Keys for navigating to this Activity
    public static String EXTRA_POSITION = "position";

    /**
     * The activity itself, kept so the adapter and the playback launcher can receive it from
     * lambdas and callbacks.
     */
    private EPGActivity context;
    private EpgListAdapter adapter;
    private StickyListHeadersListView epgList;
    /**
     * Filled once in setupViews; showChannelEpg and bindNowProgram write into these views, so
     * setupViews must run before either.
     */
    private EPGActivity.EpgViews views;

    private MaterialToolbar toolbar;
    private LoadingView loadingView;

    /**
     * Pixel size of the square logo, computed in setupViews and reused in the image URL so the
     * requested image matches the laid-out size.
     */
    private int logoWidth;
    private int logoHeight;
    /**
     * Index into ContentCache's channel list; it stays 0 when the intent carries no
     * EXTRA_POSITION.
     */
    private int position = 0;

    /**
     * Channel at position, set by showChannelEpg; it is null before that call or when the cached
     * entry is null, and the play click later passes it to playback.
     */
    private Epg epg;

    /**
     * Plain holder for the channel header views, so they are looked up once in setupViews instead
     * of on every bind.
     */
    static class EpgViews {
        // Views of the channel info area.
        FrameLayout logoArea;
        ImageView logoImage;
        TextView channelName;
        TextView progTime;
        TextView progName;
        ProgressBar progress;
        FrameLayout playIconArea;
        ImageView playIcon;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);

        context = this;

        // The position must be read first, because setupViews ends by calling showChannelEpg,
        // which indexes the cache with it.
        readPositionExtra();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow enabled in setupViews; it closes this screen,
        // and the item is still passed on to super.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_epg);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    private void setupViews() {
        // Toolbar initilisation.
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_epg));
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        epgList = (StickyListHeadersListView) findViewById(R.id.slhlv_epg_list);

        // Initialize the helper class for channel info.
        views = new EPGActivity.EpgViews();
        views.logoArea = (FrameLayout) findViewById(R.id.fl_epg_channel_logo_area);
        views.logoImage = (ImageView) findViewById(R.id.iv_epg_channel_logo);
        views.channelName = (TextView) findViewById(R.id.tv_epg_channel_name);
        views.progTime = (TextView) findViewById(R.id.tv_epg_channel_prog_time);
        views.progName = (TextView) findViewById(R.id.tv_epg_channel_prog_name);
        views.progress = (ProgressBar) findViewById(R.id.pb_epg_channel_progress);
        views.playIconArea = (FrameLayout) findViewById(R.id.fl_epg_channel_play_icon_area);
        views.playIcon = (ImageView) findViewById(R.id.iv_epg_channel_play_icon);

        // Sizes
        float liveTvChannelLogoSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListSideSize));
        float liveTvChannelLogoPadding = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPadding));
        float liveTvChannelListPlayIconSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPlayIconSize));

        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) views.logoImage.getLayoutParams();
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) views.playIcon.getLayoutParams();

        // Both branches use the shorter side, so the logo keeps its pixel size when rotated. On a
        // 1080 x 1920 portrait screen with a logo factor of 0.2, the logo is 216 x 216, and every
        // margin is 1080 times the padding factor.
        if (getScreenHeight() > getScreenWidth()) {
            logoParams.width = (int) (getScreenWidth() * liveTvChannelLogoSize);
            logoWidth = (int) (getScreenWidth() * liveTvChannelLogoSize);
            logoParams.height = (int) (getScreenWidth() * liveTvChannelLogoSize);
            logoHeight = (int) (getScreenWidth() * liveTvChannelLogoSize);;
            logoParams.gravity = Gravity.CENTER;
            logoParams.setMargins((int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding));
            playParams.width = (int) (getScreenWidth() * liveTvChannelListPlayIconSize);
            playParams.height = (int) (getScreenWidth() * liveTvChannelListPlayIconSize);
            playParams.gravity = Gravity.CENTER;;
            playParams.setMargins((int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding), (int) (getScreenWidth() * liveTvChannelLogoPadding));
        } else {
            logoParams.width = (int) (getScreenHeight() * liveTvChannelLogoSize);
            logoWidth = (int) (getScreenHeight() * liveTvChannelLogoSize);
            logoParams.height = (int) (getScreenHeight() * liveTvChannelLogoSize);
            logoHeight = (int) (getScreenHeight() * liveTvChannelLogoSize);
            logoParams.gravity = Gravity.CENTER;
            logoParams.setMargins((int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding));
            playParams.width = (int) (getScreenHeight() * liveTvChannelListPlayIconSize);
            playParams.height = (int) (getScreenHeight() * liveTvChannelListPlayIconSize);
            playParams.gravity = Gravity.CENTER;
            playParams.setMargins((int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding), (int) (getScreenHeight() * liveTvChannelLogoPadding));
        }
        // This call comes after the sizes are set because the logo URL embeds logoWidth and
        // logoHeight.
        showChannelEpg();
    }

    private void showChannelEpg() {
        // A non-empty cache is used directly; otherwise loadEpg fetches the list and calls back
        // into this method.
        if (ContentCache.getInstance().getEpgList() != null && !ContentCache.getInstance().getEpgList().isEmpty()) {
            epg = ContentCache.getInstance().getEpgList().get(position);
            if (epg != null) {
                views.channelName.setText(epg.getTitle());
                // The image path adds a "/100/WxH/" segment, for example "/100/216x216/", and then
                // the channel's alternate image id, to the service image URL from the session
                // config.
                Glide.with(App.getInstance())
                        .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", logoWidth, logoHeight, epg.getAlternateImageId()))
                        .placeholder(R.drawable.placeholder_square)
                        .into(views.logoImage);
            }

            // Get program data
            if (epg == null || epg.getDays() == null || epg.getDays().isEmpty()) {
                // A missing channel, or one without days, ends here with a sheet whose button
                // closes the screen.
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment()
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorNoEPG))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), this::onNoChannelBackClick)
                        .showSheet(getSupportFragmentManager());
            } else {
                // Each program is stamped with its day's date while it is flattened, so the single
                // list still knows each program's day; the days keep their order, so programs stay
                // grouped by day.
                ArrayList<Epg.Program> allPrograms = new ArrayList<Epg.Program>();
                // Flatten the programs of all days into one list.
                allPrograms = (ArrayList<Epg.Program>) epg.getDays().stream()
                        .flatMap(day -> flattenDayPrograms(day))
                        .collect(Collectors.toList());
                // Days that exist but hold no programs flatten to an empty list and get the same
                // no-EPG sheet as a channel without days.
                if (!allPrograms.isEmpty()) {
                    // Setup and bind clicks
                    bindNowProgram();
                    // A new adapter is built on every call, so a pass after loadEpg replaces any
                    // earlier list.
                    showPrograms(allPrograms);
                } else {
                    loadingView.setVisibility(View.GONE);
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorNoEPG))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), this::onNoEpgBackClick)
                            .showSheet(getSupportFragmentManager());
                }
            }
        } else{
            loadEpg();
        }
    }

    /**
     * Writes the day's date onto the program object itself, which changes the programs held in
     * ContentCache.
     */
    private static void assignDayToProgram(Epg.Day day, Epg.Program program) {
        program.setContainerDay(day.getDate());
    }

    /**
     * peek only runs when the outer stream is collected, so the dates are set at the moment
     * showChannelEpg collects the flattened list.
     */
    private static Stream<Epg.Program> flattenDayPrograms(Epg.Day day) {
        // Streams the programs of the day, each marked with the day's date.
        return day.getPrograms()
                .stream()
                .peek(program -> assignDayToProgram(day, program));
    }

    private void showPrograms(ArrayList<Epg.Program> programs) {
        adapter = new EpgListAdapter(context, programs);
        epgList.setAdapter(adapter);
    }

    /**
     * Fills the header from the channel's current program and binds the play click; it relies on
     * epg being non-null, which showChannelEpg checks before calling it.
     */
    private void bindNowProgram() {
        if (epg.getNow() != null) {
            // Separate start time and program end time.
            String startTime = DateUtils.formatWeekdayTime(epg.getNow().getStartTime());
            // The end is the start plus the duration, and it is parsed below with the same HH:mm
            // pattern as the start.
            String endTime = DateUtils.formatTimeWithOffset(epg.getNow().getStartTime(), epg.getNow().getDuration());
            // The formatted start is expected to hold a weekday and a time separated by a space;
            // token 0 becomes the day label and token 1 the HH:mm time parsed below.
            String[] staggeredDay = startTime.split(" ");
            String day = staggeredDay[0];
            String dateTime = staggeredDay[1];
            int duration = 0;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale(LocaleHelper.getInstance().getLanguageCode()));
            Date jetzt = new Date();
            try {
                // The current time is formatted to HH:mm and parsed back, so it lands on the same
                // base day as the parsed start and end and all three can be compared in
                // milliseconds.
                String formattedCurrentTime = format.format(jetzt);
                Date startDate = format.parse(dateTime);
                Date endDate = format.parse(endTime);
                Date nowDate = format.parse(formattedCurrentTime);
                // A program that runs past midnight ends on the next day;
                // the current time then moves to the next day too when it is before the end time.
                long endOffset = 0L;
                long nowOffset = 0L;
                // Example: start 23:30, end 00:30, now 00:10. The end is before the start, so it
                // gains a day; now is before the end, so it gains a day too. This gives whole = 60
                // min and passed = 40 min, so duration = 60 and progress = 66 after the cast drops
                // 66.67.
                if (endDate.before(startDate)) {
                    endOffset = 86400000L;
                    if (nowDate.before(endDate)) {
                        nowOffset = 86400000L;
                    }
                }
                long whole = endDate.getTime() + endOffset - startDate.getTime();
                long passed = nowDate.getTime() + nowOffset - startDate.getTime();
                // Duration is counted in whole minutes; if parsing fails it stays 0, and the
                // header then shows 0 minutes.
                duration = (int) (whole / 60000L);
                int progress = (int) ((double) passed / whole * 100.0);
                views.progress.setProgress(passed <= 0 ? 100 : progress);
            } catch (ParseException e) {
                // After a parse failure the bar keeps its earlier value, and the header text is
                // still set below.
                e.printStackTrace();
            }
            // Setup each fields of the program to be displayed in the detail area of the channel.
            String timeInfo = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s - %s - %s (%d %s)", day, dateTime, endTime,
                    duration, App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute));
            // An empty name falls back to the no-info text; the time line reads, for example,
            // weekday - 23:30 - 00:30 (60 followed by the minute abbreviation).
            String programName = epg.getNow().getName().length() > 0 ? epg.getNow().getName() :
                    App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo);
            views.progName.setText(programName);
            views.progTime.setText(timeInfo);
            views.progress.setVisibility(View.VISIBLE);
        } else {
            // No current program: show the placeholder text and hide the progress.
            views.progName.setText(App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
            views.progTime.setText(App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
            // INVISIBLE, unlike GONE, keeps the bar's space, so the header layout does not shift.
            views.progress.setVisibility(View.INVISIBLE);
        }
        // The play icon starts playback of the channel with the analysis widget props.
        views.playIconArea.setOnClickListener(this::onWidgetAnalysisClick);
    }

    /**
     * Builds the analytics Props entirely from string resources and starts playback of the channel
     * in epg, passing the launcher the loading view and the play icon area as well.
     */
    private void onWidgetAnalysisClick(View view) {
        Props props = new Props();
        props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlEPG));
        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNameEPG));
        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitleEPG));
        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypeEPG));
        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
        props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));
        PlaybackLauncher.create(context, null, epg, true, 0, loadingView, views.playIconArea, props, null).play();
    }

    /**
     * Shows the loading view and requests the full channel list; the result comes back through the
     * callback below.
     */
    private void loadEpg() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getEpg(new BaseCallbackAgw<ArrayList<Epg>>() {
            @Override
            public void onSuccess(ArrayList<Epg> response) {
                loadingView.setVisibility(View.GONE);
                // A null or empty list shows the no-EPG sheet and returns without caching, so the
                // cache stays empty.
                if (response == null || response.isEmpty()) {
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorNoEPG))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), EPGActivity.this::onNoChannelBackClick)
                            .showSheet(getSupportFragmentManager());
                    return;
                }
                // Cache the list for later use.
                ContentCache.getInstance().setEpgList(response);
                showChannelEpg();
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                // After any failure, progress should stop and the dialog should show the error.
                loadingView.setVisibility(View.GONE);
                // The failure sheet shows the server's message. Retry repeats the whole request
                // and shows the loading view again; Go back closes the screen.
                new CustomBottomSheetDialogFragment()
                        .setMessage(response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoad)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), this::goBack)
                        .showSheet(getSupportFragmentManager());
            }

            // These handlers belong to the anonymous callback, which is why the failure sheet
            // refers to them through this.
            private void retryLoad(View view) {
                loadEpg();
            }

            private void goBack(View view) {
                finish();
            }
        });
    }

    /**
     * Closes the screen from the sheet shown when the channel has days but none of them holds a
     * program.
     */
    private void onNoEpgBackClick(View view) {
        finish();
    }

    /**
     * Closes the screen from the sheets shown when the channel is missing, has no days, or the
     * fetched list is empty.
     */
    private void onNoChannelBackClick(View view) {
        finish();
    }

    private void readPositionExtra() {
        // The field's current value, 0, is the default when the extra is absent.
        position = getIntent().getIntExtra(EXTRA_POSITION, position);
    }
}
