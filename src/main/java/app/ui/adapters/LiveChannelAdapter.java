/*
 * Fills a live television channel list whose first row is an ad slot and whose other rows each
 * show one channel, taken from epgList at position minus one. getItemViewType and getViewTypeCount
 * split the two row kinds so a recycled view comes back with the matching layout, and getItem and
 * getCount keep the same one-row offset. Channel rows size the logo and play icon from the smaller
 * screen side, record the logo size in itemWidth and itemHeight for the image URL, show the
 * current programme's time span with a progress bar, and start playback through onChannelClick
 * when the play icon frame is tapped.
 */
package app.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AdManagerCache;
import app.core.LocaleHelper;
import app.base.BaseActivity;
import app.playback.PlaybackLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.AdManagerData;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import managers.SessionManager2;

public class LiveChannelAdapter extends BaseAdapter {
    /**
     * Channels in display order; list row n shows entry n - 1 because row 0 holds the ad.
     */
    private ArrayList<Epg> epgList;
    private LoadingView loadingView;
    /**
     * Replaced by a new ad view each time the ad row is bound; only the most recent one is kept
     * here.
     */
    private AdManagerAdView adView;
    private BaseActivity context;
    /**
     * Logo size in pixels from the channel row being bound; getView writes it and then uses it in
     * the same call to build the image URL.
     */
    private int itemWidth, itemHeight;

    public LiveChannelAdapter(BaseActivity context, ArrayList<Epg> epgList, LoadingView loadingView) {
        this.context = context;
        this.epgList = epgList;
        this.loadingView = loadingView;
    }

    private void loadAd(View view) {
        // When the session user has ads turned off, nothing is loaded and the container is left as
        // the layout set it.
        if (!SessionManager2.getInstance().getUser().isAdsVisible()) {
            return;
        }
        final FrameLayout adFrame = (FrameLayout) view.findViewById(R.id.ad_view_container);
        adFrame.setVisibility(View.VISIBLE);
        // Earlier ad views are removed before a new one is made, so a rebound ad row holds at most
        // one ad.
        adFrame.removeAllViews();
        this.adView = new AdManagerAdView(context);
        AdManagerAdRequest requestBuilder = new AdManagerAdRequest.Builder().addCustomTargeting("BrivoLor_pageid", "page-liveTv").build();
        // Ad settings come from a cache keyed by slot name; with no entry or no server response
        // the container is hidden instead of showing an empty slot.
        AdManagerData adManagerData = AdManagerCache.getInstance().getAdManagerData().get("LiveTvAd");

        if (adManagerData == null || adManagerData.getAgwAdResponse() == null) {
            adFrame.setVisibility(View.GONE);
        } else {
            adView.setAdUnitId(adManagerData.getAgwAdResponse().getAdUnit());
            adView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            adFrame.removeAllViews();
            adFrame.addView(adView);
            // The response's ad size is used when present, otherwise the standard banner size.
            adView.setAdSizes(adManagerData.getAgwAdResponse().getAdSize() != null ? adManagerData.getAgwAdResponse().getAdSize() : AdSize.BANNER);
            adView.loadAd(requestBuilder);
        }
    }

    private void onChannelClick(Epg epg, LiveChannelHolder holder, View view) {
        // Every analytics property is read from string resources; the launcher also gets the
        // channel, the shared loading view and the row's play icon frame.
        Props props = new Props();
        props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlEPG));
        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNameEPG));
        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitleEPG));
        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypeEPG));
        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
        props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));

        PlaybackLauncher.create(context, null, epg, true, 0, loadingView, holder.playIconFrame, props, null).play();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Position 0 is the ad row, channels follow
        if (getItemViewType(pos) == 0) {
            View adHolder;
            if (convertView == null) {
                // A recycled view here is already an ad row, since the two row kinds have separate
                // view types, so no holder is needed; the ad is reloaded on each bind.
                adHolder = LayoutInflater.from(context).inflate(R.layout.item_live_tv_ad, parent, false);
            } else {
                adHolder = convertView;
            }
            loadAd(adHolder);
            return adHolder;
        } else {
            LiveChannelHolder liveChannelHolder;
            View epgView;
            if (convertView == null) {
                // A new channel row has its child views cached in a holder set as the tag; a
                // recycled row gets the holder back from the tag.
                epgView = LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false);
                liveChannelHolder = new LiveChannelHolder();
                liveChannelHolder.logoImage = (ImageView) epgView.findViewById(R.id.iv_live_channel_logo);
                liveChannelHolder.channelNameText = (TextView) epgView.findViewById(R.id.tv_live_channel_channel_name);
                liveChannelHolder.programTimeText = (TextView) epgView.findViewById(R.id.tv_live_channel_prog_time);
                liveChannelHolder.programNameText = (TextView) epgView.findViewById(R.id.tv_live_channel_prog_name);
                liveChannelHolder.progressBar = (ProgressBar) epgView.findViewById(R.id.pb_live_channel_progress);
                liveChannelHolder.playIconFrame = epgView.findViewById(R.id.fl_live_channel_play_icon_frame);
                liveChannelHolder.playIcon = epgView.findViewById(R.id.iv_live_channel_play_icon);
                epgView.setTag(liveChannelHolder);
            } else {
                liveChannelHolder = (LiveChannelHolder) convertView.getTag();
                epgView = convertView;
            }

            // All three sizes are fractions from string resources multiplied by the smaller screen
            // side; e.g. a 1920 by 1080 landscape screen with a side size of 0.1 gives a 108 pixel
            // logo, and a play icon size of 0.05 gives 54 pixels.
            float sideSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListSideSize));
            float padding = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPadding));
            float playIconSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPlayIconSize));
            FrameLayout.LayoutParams logoImageLayoutParams = (FrameLayout.LayoutParams) liveChannelHolder.logoImage.getLayoutParams();
            FrameLayout.LayoutParams playIconLayoutParams = (FrameLayout.LayoutParams) liveChannelHolder.playIcon.getLayoutParams();
            // A wider screen uses the height and a taller or square one uses the width; both
            // branches also record the logo size in itemWidth and itemHeight.
            if (this.context.getScreenWidth() > this.context.getScreenHeight()) {
                logoImageLayoutParams.width = (int) (this.context.getScreenHeight() * sideSize);
                this.itemWidth = logoImageLayoutParams.width;
                logoImageLayoutParams.height = (int) (this.context.getScreenHeight() * sideSize);
                itemHeight = logoImageLayoutParams.height;
                logoImageLayoutParams.gravity = Gravity.CENTER;
                logoImageLayoutParams.setMargins((int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding));

                playIconLayoutParams.width = (int) (this.context.getScreenHeight() * playIconSize);
                playIconLayoutParams.height = (int) (this.context.getScreenHeight() * playIconSize);
                playIconLayoutParams.gravity = Gravity.CENTER;
                playIconLayoutParams.setMargins((int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding));
            } else {
                logoImageLayoutParams.width = (int) (this.context.getScreenWidth() * sideSize);
                this.itemWidth = logoImageLayoutParams.width;
                logoImageLayoutParams.height = (int) (this.context.getScreenWidth() * sideSize);
                itemHeight = logoImageLayoutParams.height;
                logoImageLayoutParams.gravity = Gravity.CENTER;
                logoImageLayoutParams.setMargins((int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding));

                playIconLayoutParams.width = (int) (this.context.getScreenWidth() * playIconSize);
                playIconLayoutParams.height = (int) (this.context.getScreenWidth() * playIconSize);
                playIconLayoutParams.gravity = Gravity.CENTER;
                playIconLayoutParams.setMargins((int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding));

            }
            // Row positions are shifted by one for the ad row; a position outside the list returns
            // the view without rebinding it.
            int epgPos = pos - 1;
            if (epgPos >= 0 && epgPos < epgList.size()) {
                final Epg epg = epgList.get(epgPos);


                // With a current programme, the first space-separated token of the formatted start
                // is kept as the date part and the second as the start time.
                if (epg.getNow() != null) {
                    String startTime = DateUtils.formatWeekdayTime(epg.getNow().getStartTime());
                    String endTime = DateUtils.formatTimeWithOffset(epg.getNow().getStartTime(), epg.getNow().getDuration());
                    String[] startTimeValues = startTime.split(" ");
                    String date = startTimeValues[0];
                    startTime = startTimeValues[1];

                    // Start, end and the present time are all reduced to HH:mm, so after parsing
                    // they share one reference day and compare purely as times of day.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale(LocaleHelper.getInstance().getLanguageCode()));
                    Date nowDate = new Date();
                    int timeDiffInMin;
                    try {
                        String nowTimeString = sdf.format(nowDate);
                        Date firstDate = sdf.parse(startTime);
                        Date secondDate = sdf.parse(endTime);
                        Date nowDateParsed = sdf.parse(nowTimeString);
                        long time1 = nowDateParsed.getTime();

                        long millisToDate1 = 0;
                        long millisToDate2 = 0;

                        // Program runs past midnight: shift end time (and now, if after midnight) by one day
                        if (secondDate.before(firstDate)) {
                            // E.g. start 23:30, end 00:30, now 00:10: end and now both gain a day,
                            // giving a 60 minute span with 40 minutes gone and a bar of 66; at now
                            // 23:50 only the end moves, giving 33.
                            if (nowDateParsed.before(secondDate)) {
                                millisToDate1 = 24 * 60 * 60 * 1000;
                            }
                            millisToDate2 = 24 * 60 * 60 * 1000;
                        }

                        long millis1 = firstDate.getTime();
                        long millis2 = secondDate.getTime() + millisToDate2;

                        time1 = time1 + millisToDate1;
                        long diff = millis2 - millis1;
                        // The shown duration is the adjusted end minus start in whole minutes,
                        // e.g. 60 for the span above.
                        timeDiffInMin = (int) (diff / (60 * 1000));

                        double total = millis2 - millis1;
                        double currentProgress = time1 - millis1;
                        double progress = currentProgress / total;
                        progress = progress * 100;


                        double currentTimeProgress = time1 - millis1;
                        // When the present time is at or before the start, the bar is filled to
                        // 100 instead of showing a negative value.
                        if (currentTimeProgress <= 0) {
                            progress = 100;
                        }

                        liveChannelHolder.progressBar.setProgress((int) progress);
                    } catch (ParseException e) {
                        timeDiffInMin = 0;
                        e.printStackTrace();
                    }
                    // Gives text such as the date part, then " - 23:30 - 00:30 (60 " and the
                    // localized minute abbreviation before the closing bracket.
                    String programTimeAndName = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s - %s - %s (%d %s)", date, startTime, endTime, timeDiffInMin, App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute));

                    liveChannelHolder.programNameText.setText(epg.getNow().getName().length() > 0 ? epg.getNow().getName() : App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
                    liveChannelHolder.programTimeText.setText(programTimeAndName);
                    liveChannelHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    liveChannelHolder.programNameText.setText(App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
                    liveChannelHolder.programTimeText.setText(App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
                    liveChannelHolder.progressBar.setVisibility(View.INVISIBLE);
                }

                liveChannelHolder.channelNameText.setText(epg.getTitle());

                // The logo URL joins the configured image base with the recorded size and the
                // channel's image id, e.g. a 108 by 108 logo with image id abc adds
                // "/100/108x108/abc".
                RequestBuilder<Drawable> builder = Glide.with(App.getInstance()).load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", itemWidth, itemHeight, epg.getImageId())).placeholder(R.drawable.placeholder_square);
                builder.into(liveChannelHolder.logoImage);
                liveChannelHolder.logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // The lambda needs an effectively final variable, and liveChannelHolder is
                // assigned in two branches, so this copy is captured instead.
                LiveChannelHolder liveChannelHolder1 = liveChannelHolder;
                liveChannelHolder.playIconFrame.setOnClickListener(v -> onChannelClick(epg, liveChannelHolder1, v));
            }
            return epgView;
        }
    }

    @Override
    public Epg getItem(int pos) {
        // Position 0 is the ad row and has no channel, so it returns null.
        if (pos == 0) {
            return null;
        } else {
            return epgList.get(pos - 1);
        }
    }

    @Override
    public int getCount() {
        // The extra row is the ad, so an empty channel list still yields one row.
        return epgList.size() + 1;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the ad row and type 1 every channel row, matching the two types given by
        // getViewTypeCount.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class LiveChannelHolder {
        ImageView logoImage;
        TextView channelNameText;
        TextView programTimeText;
        TextView programNameText;
        ProgressBar progressBar;
        FrameLayout playIconFrame;
        ImageView playIcon;
    }
}
