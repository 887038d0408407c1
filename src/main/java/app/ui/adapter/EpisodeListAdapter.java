/*
 * Binds one row per episode of a series: artwork sized after layout, a localized episode title and
 * description, play, registration or air-date state, a watch-progress bar, an accordion for
 * details, and offline download controls. Each row passes through bindEpisode, which hands the
 * offline part to bindDownloadControls and bindOfflineStatus; these read OfflineDatabase and the
 * download manager to pick a state. Taps on the offline area go through handleDownloadClick to
 * bottom sheets, the server check in requestDownloadCheck, deletion in deleteOffline or license
 * renewal in confirmAndDownload. startDownload and removeDownload register tracker callbacks that
 * repaint the holder as work progresses. Rows share adapter-wide state: the last measured image
 * size (also used by loadPoster) and the accordion fields, which need onAttachedToRecyclerView to
 * have run.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SeriesDetailActivity;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.ExpandableLayout;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.SquareImageView;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.LocaleHelper;
import app.download.DownloadHelper2;
import app.download.DownloadTracker;
import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.offline2.OfflineDatabase;
import app.playback.PlaybackLauncher;
import app.ui.AuthFlow;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import com.ixrerel.blu.android.utils.DateUtils;

/**
 * Every row is an EpisodeViewHolder, so onBindViewHolder casts without checking the view type.
 */
public class EpisodeListAdapter extends ContentMenuAdapter {

    /**
     * Positions from the RecyclerView index straight into this list; getContents hands out the
     * same reference and setContents swaps it.
     */
    private ArrayList<Content> contents;
    /**
     * Several methods cast this to SeriesDetailActivity, so at runtime it has to be that activity
     * or those calls throw ClassCastException.
     */
    private BaseActivity activity;
    /**
     * -3 is the "no row opened yet" marker that toggleExpand tests for; otherwise it holds the
     * adapter position of the row last opened through toggleExpand or setExpandedPosition.
     */
    private int expandedPosition = -3;
    /**
     * Overlay shown when requestDownloadCheck starts its server call; it is hidden on success, by
     * the dismiss handlers of the error sheets, and by openWhoWatch and openPaymentInfo.
     */
    private LoadingView loadingView;
    private Props props;
    /**
     * Captured in onAttachedToRecyclerView; toggleExpand uses it to reach the holder of the
     * previously opened row.
     */
    private RecyclerView recyclerView;

    /**
     * These two are shared by all rows: every row's layout pass overwrites them, and loadPoster
     * reuses the latest values to size the poster URL. Both are 0 until some row has been
     * measured.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Both ratios are read from string resources in the constructor; galleryImageRatio turns image
     * width into height, and episodeIconRatio turns image height into the side length of the play
     * and offline icons.
     */
    private float episodeIconRatio;
    private float galleryImageRatio;
    /**
     * Holds the isExpand value last reported by any row's onToggle; toggleExpand reads it to
     * decide whether the previously opened row still needs closing.
     */
    private boolean expanded;
    /**
     * Constructor flag that, with the user and content checks in bindDownloadControls, decides
     * whether the offline controls appear.
     */
    private boolean downloadEnabled;

    private AuthFlow.ResultListener registrationListener;

    public EpisodeListAdapter(BaseActivity activity, ArrayList<Content> contents,
                              LoadingView loadingView, Props props,
                              boolean downloadEnabled, AuthFlow.ResultListener registrationListener) {
        this.activity = activity;
        this.contents = contents;
        this.loadingView = loadingView;
        this.props = props;
        this.downloadEnabled = downloadEnabled;
        this.registrationListener = registrationListener;
        // Float.parseFloat throws NumberFormatException if either resource string is not a number,
        // so a bad resource fails when the adapter is built rather than during binding.
        episodeIconRatio = Float.parseFloat(App.getInstance().getString(R.string.episodeIconRatio));
        galleryImageRatio = Float.parseFloat(App.getInstance().getString(R.string.galleryImageRatio));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params of the inflated root resolve.
        return new EpisodeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_series_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindEpisode((EpisodeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    public ArrayList<Content> getContents() {
        return contents;
    }

    private void bindEpisode(EpisodeViewHolder holder, int position) {
        // Watch-history entry for this episode's id, taken from the activity; when it is null the
        // progress bar stays hidden in the non-guest branch below.
        Content history = ((SeriesDetailActivity) activity).findHistoryEpisode(contents.get(position).getId());
        // The image's width is only known after layout, so building the URL and sizing the
        // overlays waits for a global layout pass. Each bind adds a fresh listener, and the
        // listener removes itself only after it has run to the end.
        holder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // -1 is RecyclerView's NO_POSITION, meaning the holder is no longer bound to an
                // item; a width of 0 means it is not laid out yet. Returning keeps the listener
                // registered, so it retries on the next layout pass.
                if (holder.getAdapterPosition() == -1 || holder.image.getMeasuredWidth() <= 0) {
                    return;
                }

                imageWidth = holder.image.getMeasuredWidth();
                // Height follows from the width, truncated to int: a 360 px width with a
                // galleryImageRatio of 0.5625 gives 202.5, stored as 202.
                imageHeight = (int) (imageWidth * galleryImageRatio);

                // The URL is the configured image base plus "/100/WIDTHxHEIGHT/image", for example
                // "/100/360x202/" followed by the item's image. The item is looked up by the
                // position at callback time, not the position captured at bind.
                String imageUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                        String.format("/100/%sx%s/%s", imageWidth, imageHeight, contents.get(holder.getAdapterPosition()).getImage());
                ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide
                        .with(App.getInstance())
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder_content_gallery))
                        .into(holder.image);

                // The foreground overlay gets exactly the image's size, so the gradient or dim
                // layer chosen later in bindEpisode covers the artwork and nothing more.
                holder.imageForeground.getLayoutParams().width = imageWidth;
                holder.imageForeground.getLayoutParams().height = imageHeight;

                //play ve offline butonlari
                holder.playIcon.getLayoutParams().width = holder.playIcon.getLayoutParams().height = (int) (imageHeight * episodeIconRatio);
                // Both icons become squares scaled from the image height; with a height of 202 and
                // a ratio of 0.3, the side is (int) 60.6 = 60 px.
                holder.offlineActionArea.getLayoutParams().width = holder.offlineActionArea.getLayoutParams().height = (int) (imageHeight * episodeIconRatio);

                // The listener removes itself once sizing is done, so later layout passes do not
                // request the image again or resize the views.
                holder.image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The label and the episode number are formatted with the app's own language code rather
        // than the device default, so the number's digits match the UI language; a label and 5
        // give the label, a space and 5.
        String episodeName = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s %d",
                App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_episode),
                contents.get(position).getEpisodeNumber());

        // episode numarasi yazisi
        holder.episodeName.setText(episodeName);

        // aciklama
        holder.description.setText(Html.fromHtml(contents.get(position).getDescription()).toString().trim());

        // indikator
        holder.expandIndicator.setImageResource(R.drawable.ic_down_indicator);

        // The download controls depend only on the user, the flag and the item, so they are bound
        // before the play and registration state below and are not affected by it.
        bindDownloadControls(contents.get(position), holder);

        // Guest-style path: taken when the user's isOK check fails and the config reports content
        // as free. Rows then split into free ones (gradient, play icon) and locked ones (dimmed,
        // with the item's free description as a tappable registration prompt).
        if (!SessionManager2.getInstance().getUser().isOK() && SessionManager2.getInstance().getConfig().isContentFree()) {
            if (contents.get(position).isFree()) {
                holder.imageForeground.setImageResource(R.drawable.content_gradient_foreground);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.registrationText.setVisibility(View.GONE);
            } else {
                holder.imageForeground.setImageResource(R.color.black_opacity_50);
                holder.playIcon.setVisibility(View.GONE);
                holder.registrationText.setVisibility(View.VISIBLE);
                holder.registrationText.setText(contents.get(position).getFreeDesc());
            }
            // Runs after the free or locked choice, so an item that has not aired hides both the
            // play icon and the registration prompt and shows its air date, whether it is free or
            // not.
            if (!contents.get(position).isAir()) {
                holder.playIcon.setVisibility(View.GONE);
                holder.airDate.setVisibility(View.VISIBLE);
                holder.registrationText.setVisibility(View.GONE);
            }
            // In this branch the watch-progress bar is always hidden, and the history entry is not
            // read.
            holder.downloadProgress.setVisibility(View.GONE);
        } else {
            // When the guest branch does not apply, availability depends only on whether the item
            // has aired: dimmed with an air date if not, gradient with a play icon if so.
            if (!contents.get(position).isAir()) {
                holder.imageForeground.setImageResource(R.color.black_opacity_50);
                holder.playIcon.setVisibility(View.GONE);
                holder.airDate.setVisibility(View.VISIBLE);
            } else {
                holder.imageForeground.setImageResource(R.drawable.content_gradient_foreground);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.airDate.setVisibility(View.GONE);
            }
            holder.registrationText.setVisibility(View.GONE);
            // Progress comes from the history entry, not from the list item, so it reflects the
            // last stored playback of this episode.
            if (history != null) {
                float duration = history.getDuration();
                float currentTime = history.getCurrentTime();

                // With a duration of 0 this division gives NaN or Infinity, but the remaining-time
                // check below then yields 0 or fewer minutes, so the bar is set full in both
                // cases.
                float progress = currentTime / duration;

                // Video bittiğine dair tolarans verildi.
                int remaining = (int) (duration - currentTime);
                // The remaining time is read as seconds and cut down to whole minutes, so anything
                // under one minute left counts as finished: 2700 s long with 2650 s watched leaves
                // 50 s, 0 minutes, and progress becomes 1.
                long remainingDurationInMin = TimeUnit.SECONDS.toMinutes(remaining);
                if (remainingDurationInMin <= 0) {
                    progress = 1;
                }

                holder.downloadProgress.setVisibility(View.VISIBLE);
                // The ratio is scaled to 0–100 and truncated: 1200 s of 2700 s is 0.444, shown as
                // 44.
                holder.downloadProgress.setProgress((int) (progress * 100));
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }

        // The formatted day and month is written only when the date field is visible and the item
        // has a non-empty air date.
        if (!TextUtils.isEmpty(contents.get(position).getAirDate()) && holder.airDate.getVisibility() == View.VISIBLE) {
            holder.airDate.setText(DateUtils.formatDayMonth(contents.get(position).getAirDate()));
        }

        // Click listeners are set again on every bind. playEpisode and toggleExpand read the
        // holder's position when tapped, so a recycled holder acts on its current item.
        holder.registrationText.setOnClickListener(this::openRegistration);

        // oynat butonu
        holder.playIcon.setOnClickListener(v -> playEpisode(holder, v));

        //accordion
        if (holder.expandLayout.isExpand()) {

            // A recycled holder can arrive still expanded from an earlier item; it is collapsed
            // here so every bind starts closed. expandedPosition is not changed here.
            holder.expandIndicator.setImageResource(R.drawable.ic_down_indicator);
            holder.expandLayout.toggle();

        }

        // Each row's listener writes the newest toggle result into the shared expanded field; the
        // offset callback does nothing.
        holder.expandLayout.setOnExpandListener(new ExpandableLayout.OnExpandListener() {
            @Override
            public void onExpandOffset(ExpandableLayout view, View child, float offset, boolean isExpand) {
            }

            @Override
            public void onToggle(ExpandableLayout view, View child, boolean isExpand) {
                expanded = isExpand;
            }
        });

        // Tapping the header area runs the accordion logic in toggleExpand.
        holder.expandCollapseArea.setOnClickListener(v -> toggleExpand(holder, v));

    }

    /**
     * The HD file size is shown whenever the stored offline quality exists and differs from the SD
     * resource string; a null quality or the SD value gives the SD size. getDownloadableMedia must
     * be non-null here, which bindDownloadControls checks before calling.
     */
    private String getDownloadSizeText(Content content) {
        String quality = SessionManager2.getInstance().getOfflineQuality();
        if (quality != null && !quality.equals(App.getInstance().getString(R.string.offlineQualitySD))) {
            return App.getInstance().formatBytes(content.getDownloadableMedia().getHDFileSize());
        }
        return App.getInstance().formatBytes(content.getDownloadableMedia().getSDFileSize());
    }

    /**
     * The offline area appears only when all four hold: the user passes isOK, downloads are
     * enabled, the item has downloadable media, and it has aired. Otherwise the area and the size
     * text are hidden.
     */
    private void bindDownloadControls(Content content, EpisodeViewHolder holder) {
        if (SessionManager2.getInstance().getUser().isOK() && downloadEnabled &&
                content.getDownloadableMedia() != null && content.isAir()) {
            holder.offlineActionArea.setVisibility(View.VISIBLE);
            holder.offlineStorageDetail.setVisibility(View.VISIBLE);
            holder.offlineStorageDetail.setText(getDownloadSizeText(content));
            // The status is painted before the click listener is set, and a status that registers
            // tracker callbacks can change the area's clickability afterwards.
            bindOfflineStatus(content, holder);
            holder.offlineActionArea.setOnClickListener(v -> handleDownloadClick(holder, v));
        } else {
            holder.offlineActionArea.setVisibility(View.GONE);
            holder.offlineStorageDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Maps stored and download-manager state to one of three paints: no stored record means not
     * downloaded; stored with no download entry shows the downloaded or license state; otherwise
     * it follows the active download.
     */
    private void bindOfflineStatus(Content content, EpisodeViewHolder holder) {
        Content stored = OfflineDatabase.getInstance().getContentById(content.getId());
        if (stored == null) {
            bindNotDownloaded(holder);
            return;
        }

        // The download is looked up among the manager's current downloads by the task id kept on
        // the stored record.
        Download d = DownloadHelper2.findDownload(
                App.getInstance().getDownloadManager().getCurrentDownloads(),
                stored.getOfflineDownloadingTaskStateId()
        );

        // A stored record with no matching download is shown as downloaded, with its license
        // status.
        if (d == null) {
            bindDownloadedState(stored, holder);
        } else {
            // A download in state 5 gets a removal listener through removeDownload; any other
            // state subscribes to progress with startDownload, and bindQueuedDownload repaints
            // only if that state is STATE_QUEUED, otherwise the processing placeholder stays until
            // a callback arrives.
            if (d.state == 5) {
                removeDownload(stored, holder);
            } else {
                startDownload(stored, holder);
                bindQueuedDownload(d, holder);
            }
        }
    }

    /**
     * Decision tree for the offline button, checked in this order: users with isAdsVisible get an
     * information sheet only; stored items lead to a renew, expired, cancel or delete sheet; new
     * items need a network and, off Wi‑Fi, a mobile-data confirmation before the server check.
     */
    private void handleDownloadClick(EpisodeViewHolder holder, View v) {
        // The OK button of this sheet runs ignoreClick, so nothing is downloaded for these users.
        if (SessionManager2.getInstance().getUser().isAdsVisible()) {
            new CustomBottomSheetDialogFragment()
                    .setCancelableFlag(true)
                    .setTitle(App.getInstance().getLocalizedResources().getString(R.string.dialog_title_download))
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.dialog_message_download))
                    .setPositiveButton(
                            App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                            view -> ignoreClick(view)
                    )
                    .showSheet(activity.getSupportFragmentManager());
            return;
        }

        // A holder with no adapter position is not acting for any item, so the tap is dropped.
        if (holder.getAdapterPosition() == -1) return;
        // The stored record is looked up by the id of the item now at this holder's position.
        Content content = OfflineDatabase.getInstance().getContentById(contents.get(holder.getAdapterPosition()).getId());
        if (content != null) {
            Download download = DownloadHelper2.findDownload(
                    App.getInstance().getDownloadManager().getCurrentDownloads(),
                    content.getOfflineDownloadingTaskStateId());

            // License expiry is checked first, so an expired item gets the renew or expired sheet
            // even while a download for it is active. Only a queued or downloading entry leads to
            // the cancel sheet; any other stored state leads to the delete sheet.
            if (content.isOfflineContentLicenseExpired()) {
                if (content.isLicenseCanRenew()) {
                    showRenewLicenseDialog(content, holder);
                } else {
                    showExpiredLicenseDialog(content, holder);
                }
            } else if (download != null &&
                    (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING)) {
                showCancelDownloadDialog(content, holder);
            } else {
                showDeleteDownloadDialog(content, holder);
            }
        } else { // indir
            // Wi‑Fi or a mobile-data confirmation stored earlier skips the prompt;
            // confirmMobileDownload stores that confirmation in the session, so it is asked at
            // most once for each stored session value.
            final boolean connected = App.getInstance().isNetworkConnected();
            final boolean wifi = App.getInstance().isOnWifi();
            if (connected) {
                if (wifi || SessionManager2.getInstance().isMobileDataConfirmed()) {
                    requestDownloadCheck(contents.get(holder.getAdapterPosition()), holder);
                } else {
                    new CustomBottomSheetDialogFragment()
                            .setCancelableFlag(true)
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.permissionDownloadOnMobileNetwork))
                            .setPositiveButton(
                                    App.getInstance().getLocalizedResources().getString(R.string.dialogButtonDownload),
                                    view -> confirmMobileDownload(holder, view)
                            )
                            .setNegativeButton(
                                    App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                                    view -> onCancelClicked(view)
                            )
                            .showSheet(activity.getSupportFragmentManager());
                }
            } else {
                // With no connection the tap only shows a short Snackbar; no state changes.
                Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renewal path from showRenewLicenseDialog: it needs a network, then passes the auto-time
     * check, then asks the tracker to extend the license.
     */
    private void confirmAndDownload(Content content, EpisodeViewHolder holder) {
        if (!App.getInstance().isNetworkConnected()) {
            showNetworkRequiredError();
            return;
        }

        // When checkAutoTimeSetting returns true, the license step is skipped entirely and a sheet
        // offers the system date settings; the renewal has to be started again afterwards.
        if (App.getInstance().checkAutoTimeSetting()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorSettingAutoTime))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonSettings),
                            view -> openDateSettings(view)
                    )
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                            view -> dismissDialog(view)
                    )
                    .showSheet(activity.getSupportFragmentManager());
        } else {
            // The row is painted as downloaded right after extendOfflineLicense returns; no
            // callback here reports whether the extension succeeded.
            App.getInstance().getDownloadTracker().extendOfflineLicense(content);
            holder.offlineProgressText.setVisibility(View.VISIBLE);
            holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
            holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusDownloaded));
            holder.offlineStatusIcon.setVisibility(View.VISIBLE);
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
            holder.offlineProgress.setVisibility(View.GONE);
            holder.offlineProgressPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the cancel, delete and expired-license sheets alike. It requires a network, passes
     * the content to the tracker's queueDownload, then subscribes through removeDownload, so the
     * row follows the removing and removed states the tracker reports.
     */
    private void deleteOffline(Content content, EpisodeViewHolder holder) {
        if (!App.getInstance().isNetworkConnected()) {
            showNetworkRequiredError();
            return;
        }

        App.getInstance().getDownloadTracker().queueDownload(content);
        removeDownload(content, holder);
    }

    /**
     * First pass of a new download: the auto-time check, then the loading overlay and the
     * activity's poster preparation, then a "CHECK" call to the server. Only a successful reply
     * moves on to the quality dialog and the tracker subscription.
     */
    private void requestDownloadCheck(Content content, EpisodeViewHolder holder) {
        if (App.getInstance().checkAutoTimeSetting()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorSettingAutoTime))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonSettings),
                            view -> openDateSettingsFromDialog(view))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                            view -> onSettingsCancel(view)
                    )
                    .showSheet(activity.getSupportFragmentManager());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ((SeriesDetailActivity) activity).prepareEpisodeWithPoster(content);
        AgwApi.setDownload(content, "CHECK", new BaseCallbackAgw<Void>() {
            // Restores the item's offline controls when the quality dialog is dismissed
            private void restoreItemState(EpisodeViewHolder holder, DialogInterface dialog) {
                // Undoes showProcessingState when the quality dialog is dismissed, making the
                // button tappable again with its status icon in place of the spinner.
                holder.offlineActionArea.setClickable(true);
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(@Nullable Void data) {
                // The overlay is hidden here on success; on failure it stays up until a button in
                // the error sheet hides it.
                loadingView.setVisibility(View.GONE);
                showProcessingState(holder);
                // startDownload is called right after the dialog is shown, not from its result, so
                // the row subscribes to tracker callbacks for this id whether or not a quality is
                // chosen.
                App.getInstance().getDownloadTracker().showQualityDialog(activity, content,
                        dialog -> restoreItemState(holder, dialog));
                startDownload(content, holder);
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                // Failures go to showDownloadError, which picks a sheet by the response code and
                // logs an analytics event.
                showDownloadError(baseResponseAgw, content);
            }
        });
    }

    /**
     * Fetches the artwork as a Bitmap with Glide at the adapter-wide imageWidth and imageHeight,
     * from whichever row was measured last, and saves it under the item's image name through
     * App.saveImage. It is called from onPaused in startDownload.
     */
    private void loadPoster(Content content) {
        String imageUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                String.format("/100/%sx%s/%s", imageWidth, imageHeight, content.getImage());
        com.bumptech.glide.Glide.with(App.getInstance())
                .asBitmap()
                .load(imageUrl)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        App.getInstance().saveImage(activity, resource, content.getImage());
                    }
                });
    }

    /**
     * Opens the auth flow in register mode; its result goes to the listener passed to the
     * constructor.
     */
    private void openRegistration(View view) {
        AuthFlow.newInstance()
                .withMode(AuthFlow.LoginMode.REGISTER)
                .setListener(registrationListener)
                .showSafely(activity.getSupportFragmentManager());
    }

    /**
     * Plays the item at the holder's current position; taps on rows with no position or on items
     * that have not aired are ignored.
     */
    private void playEpisode(EpisodeViewHolder holder, View v) {
        if (holder.getAdapterPosition() == -1) return;
        if (!contents.get(holder.getAdapterPosition()).isAir()) return;

        ((SeriesDetailActivity) activity).prepareEpisode(contents.get(holder.getAdapterPosition()));

        // The resume point is the list item's own getCurrentTime, not the history entry used for
        // the progress bar; the play icon and loading view are passed along for the launcher to
        // use.
        PlaybackLauncher.create(
                    activity,
                    contents.get(holder.getAdapterPosition()),
                    null,
                    false,
                    contents.get(holder.getAdapterPosition()).getCurrentTime(),
                    loadingView,
                    holder.playIcon,
                    props,
                    registrationListener
                )
                .play();
    }

    /**
     * Puts the row in the processing state, then registers callbacks under the item's id. The
     * callbacks keep this holder and content, so they repaint the holder object captured here.
     */
    private void startDownload(Content content, EpisodeViewHolder holder) {
        showProcessingState(holder);

        App.getInstance().getDownloadTracker().registerCallback(content.getId(), new DownloadTracker.DownloadCallback() {

            @Override
            public void onQueued() {
                // The size comes from the stored record's offline size once one exists, otherwise
                // from the expected SD or HD download size.
                holder.offlineStorageDetail.setText(getOfflineSizeText(content));

                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusQueued));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.offlineProgress.setVisibility(View.VISIBLE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onStarted() {
                holder.offlineStorageDetail.setText(getOfflineSizeText(content));

                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusDownloading));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.offlineProgress.setVisibility(View.VISIBLE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onCompleted() {
                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusDownloaded));
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
                holder.offlineProgress.setVisibility(View.GONE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }

            // A pause returns the row to the spinner placeholder and saves the poster image
            // through loadPoster.
            @Override
            public void onPaused() {
                showProcessingState(holder);
                loadPoster(content);
            }

            @Override
            public void onProgress(float percent) {
                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusDownloading));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.offlineProgress.setVisibility(View.VISIBLE);
                // The percent is truncated for the bar: 42.9 becomes 42.
                holder.offlineProgress.setProgress((int) percent);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareFailed(IOException e) {
                // A preparation failure returns the row to the not-downloaded look and shows a
                // long Snackbar.
                bindNotDownloaded(holder);
                Snackbar.make(activity.findViewById(android.R.id.content),
                        App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorDownloadPrepare),
                        Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception e) {
                // The repaint is posted with runOnUiThread, the only callback here that does so,
                // so the view work runs on the main thread whichever thread reports the error.
                activity.runOnUiThread(() -> showLicenseError(holder));
            }

            // Resets the row to the not-downloaded look and reports a license error.
            private void showLicenseError(EpisodeViewHolder holder) {
                bindNotDownloaded(holder);
                Snackbar.make(activity.findViewById(android.R.id.content),
                        App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorDownloadLicense),
                        Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onFailure2(Throwable error) {
                // A general failure shows the expected download size again and paints a red error
                // state, with an error icon, that stays tappable.
                holder.offlineStorageDetail.setText(getDownloadSizeText(content));

                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusError));
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_error);
                holder.offlineProgress.setVisibility(View.GONE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);

                final String errorText;
                // A localized message containing "ENOSPC" is shown as a storage-full error; a null
                // message or any other text gives the generic unexpected-error message.
                if (error.getLocalizedMessage() != null && error.getLocalizedMessage().contains("ENOSPC")) {
                    errorText = App.getInstance().getLocalizedResources().getString(R.string.offlineErrorDownloadFailedStorage);
                } else {
                    errorText = App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected);
                }

                Snackbar.make(activity.findViewById(android.R.id.content), errorText, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used both for stored downloads in state 5 and after deleteOffline. The progress callback for
     * the id is unregistered before the removal listener is added, so progress callbacks
     * registered here no longer repaint the row once removal starts.
     */
    private void removeDownload(Content content, EpisodeViewHolder holder) {
        showProcessingState(holder);

        App.getInstance().getDownloadTracker().unregisterCallback(content.getId());
        App.getInstance().getDownloadTracker().registerRemovalListener(content.getId(), new DownloadTracker.RemovalCallback() {
            @Override
            public void onRemoving() {
                // The button is disabled while removal runs and enabled again in onRemoved.
                holder.offlineActionArea.setClickable(false);
                holder.offlineProgressText.setVisibility(View.VISIBLE);
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusRemoving));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.offlineProgress.setVisibility(View.GONE);
                holder.offlineProgressPlaceholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRemoved() {
                // After removal the row shows the expected download size and the download icon
                // again, the same as bindNotDownloaded.
                holder.offlineStorageDetail.setText(getDownloadSizeText(content));

                holder.offlineActionArea.setClickable(true);
                holder.offlineProgressText.setVisibility(View.GONE);
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_download);
                holder.offlineProgress.setVisibility(View.GONE);
                holder.offlineProgressPlaceholder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only STATE_QUEUED is painted, with the bar at 0; any other state leaves the row as
     * startDownload left it.
     */
    private void bindQueuedDownload(Download download, EpisodeViewHolder holder) {
        if (download.state == Download.STATE_QUEUED) {
            holder.offlineActionArea.setClickable(true);
            holder.offlineProgressText.setVisibility(View.VISIBLE);
            holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
            holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusQueued));
            holder.offlineStatusIcon.setVisibility(View.GONE);
            holder.offlineProgress.setVisibility(View.VISIBLE);
            holder.offlineProgress.setProgress(0);
            holder.offlineProgressPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Idle paint: tappable, with the download icon and no text or progress.
     */
    private void bindNotDownloaded(EpisodeViewHolder holder) {
        holder.offlineActionArea.setClickable(true);
        holder.offlineProgressText.setVisibility(View.GONE);
        holder.offlineStatusIcon.setVisibility(View.VISIBLE);
        holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_download);
        holder.offlineProgress.setVisibility(View.GONE);
        holder.offlineProgressPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Paint for a stored item with no active download: an expired license shows red expired text
     * with the error icon; otherwise the stored icon, with a turquoise "downloaded" text when
     * there is no expiry time or the raw expiry string in red when there is one.
     */
    private void bindDownloadedState(Content content, EpisodeViewHolder holder) {
        holder.offlineActionArea.setClickable(true);
        holder.offlineProgressText.setVisibility(View.VISIBLE);
        holder.offlineStatusIcon.setVisibility(View.VISIBLE);
        holder.offlineProgress.setVisibility(View.GONE);
        holder.offlineProgressPlaceholder.setVisibility(View.GONE);

        if (content.isOfflineContentLicenseExpired()) {
            holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
            holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_offline_expired));
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_error);
        } else {
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
            final String expireDate = content.getOfflineContentLicenseExpireTime();
            if (expireDate == null) {
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.offlineProgressText.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineStatusDownloaded));
            } else {
                holder.offlineProgressText.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.offlineProgressText.setText(expireDate);
            }
        }
    }

    /**
     * Spinner placeholder with the button disabled; it is used while a request or a tracker change
     * is pending, and callbacks or restoreItemState later replace it.
     */
    private void showProcessingState(EpisodeViewHolder holder) {
        holder.offlineActionArea.setClickable(false);
        holder.offlineProgressText.setVisibility(View.GONE);
        holder.offlineStatusIcon.setVisibility(View.GONE);
        holder.offlineProgress.setVisibility(View.GONE);
        holder.offlineProgressPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers the actual stored size from the offline database, falling back to the expected SD or
     * HD size from getDownloadSizeText.
     */
    private String getOfflineSizeText(Content content) {
        Content stored = OfflineDatabase.getInstance().getContentById(content.getId());
        if (stored != null) {
            return App.getInstance().formatBytes(stored.getOfflineStorageSize());
        }
        return getDownloadSizeText(content);
    }

    /**
     * The confirmation is stored before the position check, so even if the row has gone, later
     * downloads off Wi‑Fi skip the prompt.
     */
    private void confirmMobileDownload(EpisodeViewHolder holder, View v) {
        SessionManager2.getInstance().setMobileDataConfirmed(true);
        if (holder.getAdapterPosition() == -1) return;
        requestDownloadCheck(contents.get(holder.getAdapterPosition()), holder);
    }

    /**
     * Shown when deleteOffline or confirmAndDownload is attempted with no connection.
     */
    private void showNetworkRequiredError() {
        Snackbar.make(activity.findViewById(android.R.id.content),
                App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorNetworkNeed),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Confirming runs cancelDownload, which deletes through deleteOffline.
     */
    private void showCancelDownloadDialog(Content content, EpisodeViewHolder holder) {
        new CustomBottomSheetDialogFragment()
                .setCancelableFlag(true)
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadPermissionCancel))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadCancel),
                        view -> cancelDownload(content, holder, view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        view -> onCancelDownloadCancelled(view))
                .showSheet(activity.getSupportFragmentManager());
    }

    /**
     * Confirming runs deleteDownload, which goes through deleteOffline.
     */
    private void showDeleteDownloadDialog(Content content, EpisodeViewHolder holder) {
        new CustomBottomSheetDialogFragment()
                .setCancelableFlag(true)
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadPermissionDelete))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadDelete),
                        view -> deleteDownload(content, holder, view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        view -> onDeleteCancelled(view))
                .showSheet(activity.getSupportFragmentManager());
    }

    /**
     * The message depends on whether the item's end date has passed or only the license cannot be
     * renewed; either way the positive button deletes through deleteOffline.
     */
    private void showExpiredLicenseDialog(Content content, EpisodeViewHolder holder) {
        new CustomBottomSheetDialogFragment()
                .setMessage(content.isContentEndDateExpired() ?
                        App.getInstance().getLocalizedResources().getString(R.string.myDownloadEndDateExpiredWarning) :
                        App.getInstance().getLocalizedResources().getString(R.string.myDownloadLicenseCantRenewWarning))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadDelete),
                        view -> deleteExpiredDownload(content, holder, view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        view -> onExpiredCancel(view))
                .showSheet(activity.getSupportFragmentManager());
    }

    /**
     * Three choices: renew through confirmAndDownload, delete through deleteOffline, or the
     * neutral button, which does nothing.
     */
    private void showRenewLicenseDialog(Content content, EpisodeViewHolder holder) {
        new CustomBottomSheetDialogFragment()
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadLicenseExpiredWarning))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadRenewLicense),
                        view -> renewLicense(content, holder, view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadDelete),
                        view -> deleteExpiredLicense(content, holder, view))
                .setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        view -> onRenewCancel(view))
                .showSheet(activity.getSupportFragmentManager());
    }

    private void deleteDownload(Content content, EpisodeViewHolder holder, View v) {
        deleteOffline(content, holder);
    }

    private void renewLicense(Content content, EpisodeViewHolder holder, View v) {
        confirmAndDownload(content, holder);
    }

    private void deleteExpiredLicense(Content content, EpisodeViewHolder holder, View v) {
        deleteOffline(content, holder);
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task after starting
     * the profile screen, so back navigation does not return here.
     */
    private void openWhoWatch(View view) {
        loadingView.setVisibility(View.GONE);
        Intent intent = new Intent(activity, WhoWatchActivity.class);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /**
     * A profile that exists and is not the account owner gets an information sheet instead of the
     * payment screen; a null profile goes to the payment screen.
     */
    private void openPaymentInfo(View view) {
        loadingView.setVisibility(View.GONE);
        if (SessionManager2.getInstance().getProfile() != null && !SessionManager2.getInstance().getProfile().isAccountOwner()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.only_account_owner_do_payment))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                            v -> onDialogCancel(v))
                    .showSheet(activity.getSupportFragmentManager());
        } else {
            Intent intent = new Intent(activity, PaymentInfoActivity.class);
            activity.startActivity(intent);
        }
    }

    private void deleteExpiredDownload(Content content, EpisodeViewHolder holder, View v) {
        deleteOffline(content, holder);
    }

    /**
     * Picks the sheet by response code: no active subscription (with a pre-order text when the
     * user is waiting on an order), parental permission required, or anything else with the
     * server's message. All three paths then log the analytics event.
     */
    private void showDownloadError(BaseResponseAgw response, Content content) {
        if ("errors.thereIsNoActiveSubscription".equals(response.getCode())) {
            String dialogMessage = response.getMessage();
            if (SessionManager2.getInstance().getUser().isWaitingOrder()) {
                dialogMessage =
                        App.getInstance().getLocalizedResources().getString(R.string.errorPreOrderHeading) +
                                System.lineSeparator() +
                                App.getInstance().getLocalizedResources().getString(R.string.errorPreOrderContent);
            }
            new CustomBottomSheetDialogFragment()
                    .setMessage(dialogMessage)
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoToPaymentInfo),
                            view -> openPaymentInfo(view))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                            view -> dismissErrorDialog(view))
                    .showSheet(activity.getSupportFragmentManager());
        } else if ("errors.parentalPermissionsRequired".equals(response.getCode())) {
            new CustomBottomSheetDialogFragment()
                    .setTitle(App.getInstance().getLocalizedResources().getString(R.string.parental_control_popup_title))
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.parental_control_popup_message))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonEdit),
                            view -> openWhoWatch(view))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonIptal),
                            view -> dismissParentalDialog(view))
                    .showSheet(activity.getSupportFragmentManager());
        } else {
            new CustomBottomSheetDialogFragment()
                    .setMessage(response.getMessage())
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                            view -> dismissGenericDialog(view))
                    .showSheet(activity.getSupportFragmentManager());
        }

        // The label joins series title, season and episode with the localized short forms; a
        // title, short forms "S" and "E", season 2 and episode 5 give the title followed by " S2
        // E5".
        AnalyticsTracker.getInstance().trackEvent(
                App.getInstance().getString(R.string.action_download),
                App.getInstance().getString(R.string.failed) + " - " + response.getCode(),
                String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s %s%d %s%d",
                        content.getSeriesTitle(),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), content.getSeasonNumber(),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), content.getEpisodeNumber()),
                null);
    }

    /**
     * Opens the system date settings from the renewal path's auto-time sheet.
     */
    private void openDateSettings(View v) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    // boş metot
    private static void ignoreClick(View view) {

    }

    /**
     * Same system date settings screen, opened from the new-download auto-time sheet.
     */
    private void openDateSettingsFromDialog(View view) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    /**
     * Replaces the backing list without calling any notify method; the caller has to notify the
     * adapter itself.
     */
    public void setContents(ArrayList<Content> contents) {
        this.contents = contents;
    }

    /**
     * Only changes which row toggleExpand treats as open; no view is toggled here.
     */
    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    /**
     * Three cases: with no row opened yet, this row opens and becomes expandedPosition; tapping
     * the open row again flips it; tapping another row first closes the previous one if expanded
     * says it is open, then opens this one. For example, rows 2 then 5: row 2 closes, row 5 opens,
     * and expandedPosition becomes 5.
     */
    private void toggleExpand(EpisodeViewHolder holder, View v) {
        if (holder.getAdapterPosition() == -1) return;
        if (expandedPosition == -3) {

            holder.expandIndicator.setImageResource(R.drawable.ic_up_indicator);
            holder.expandLayout.toggle();
            expandedPosition = holder.getAdapterPosition();

        } else if (expandedPosition == holder.getAdapterPosition()) {

            // The indicator is chosen from the state before toggle runs: an expanded row gets the
            // down arrow because it is about to close.
            holder.expandIndicator.setImageResource(holder.expandLayout.isExpand() ? R.drawable.ic_down_indicator : R.drawable.ic_up_indicator);
            holder.expandLayout.toggle();

        } else {

            // When expanded is false the last toggle closed its row, so only the new row needs
            // opening.
            if (expanded) {

                // If the previous row is on screen, its expandable layout and indicator are found
                // by id and collapsed directly; if not, notifyItemChanged rebinds it, and
                // bindEpisode collapses any expanded holder it binds.
                RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(expandedPosition);
                if (h != null) {

                    ExpandableLayout expandableLayout = h.itemView.findViewById(R.id.expandable_series_detail_episode_item);
                    SquareImageView indicator = h.itemView.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);
                    indicator.setImageResource(R.drawable.ic_down_indicator);
                    expandableLayout.toggle();

                } else {

                    notifyItemChanged(expandedPosition);

                }

            }

            expandedPosition = holder.getAdapterPosition();
            holder.expandIndicator.setImageResource(R.drawable.ic_up_indicator);
            holder.expandLayout.toggle();

        }

    }

    /**
     * Keeps the RecyclerView that toggleExpand needs for finding the previously opened row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Cancel button of the renewal auto-time sheet; it has no body.
     */
    private static void dismissDialog(View view) {
    }

    /**
     * Cancel button of the mobile-data prompt; it has no body, so nothing is stored and no
     * download starts.
     */
    private static void onCancelClicked(View view) {
    }

    /**
     * Positive button of the cancel sheet; it deletes through deleteOffline, which needs a
     * network.
     */
    private void cancelDownload(Content content, EpisodeViewHolder holder, View view) {
        deleteOffline(content, holder);
    }

    private static void onCancelDownloadCancelled(View view) {
    }

    private static void onDeleteCancelled(View view) {
    }

    private static void onDialogCancel(View view) {
    }

    /**
     * Each of these three hides the loading overlay that requestDownloadCheck leaves visible when
     * the server check fails.
     */
    private void dismissErrorDialog(View view) {
        loadingView.setVisibility(View.GONE);
    }

    private void dismissParentalDialog(View view) {
        loadingView.setVisibility(View.GONE);
    }

    private void dismissGenericDialog(View view) {
        loadingView.setVisibility(View.GONE);
    }

    private static void onExpiredCancel(View view) {
    }

    private static void onRenewCancel(View view) {
    }

    private static void onSettingsCancel(View view) {
    }

    /**
     * Looks up each child view once per inflated row, so binds do not repeat findViewById.
     */
    @SuppressWarnings("WeakerAccess")
    private static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        /**
         * The accordion whose open state toggleExpand and bindEpisode manage; toggleExpand finds
         * the same view by id on other rows.
         */
        ExpandableLayout expandLayout;

        ImageView image;
        ImageView imageForeground;
        TextView airDate;
        SquareImageView playIcon;
        /**
         * Watch-progress bar filled from history; offlineProgress and offlineProgressPlaceholder
         * below belong to the download controls.
         */
        ProgressBar downloadProgress;

        TextView episodeName;
        TextView offlineStorageDetail;
        TextView offlineProgressText;

        FrameLayout expandCollapseArea;
        SquareImageView expandIndicator;

        TextView description;
        TextView registrationText;
        FrameLayout offlineActionArea;
        SquareImageView offlineStatusIcon;
        ProgressBar offlineProgress;
        ProgressBar offlineProgressPlaceholder;

        /**
         * The ids here must match item_series_episode; a missing id leaves the field null and the
         * first bind that uses it throws.
         */
        EpisodeViewHolder(View itemView) {
            super(itemView);
            expandLayout = itemView.findViewById(R.id.expandable_series_detail_episode_item);
            image = itemView.findViewById(R.id.iv_series_detail_episode_item_image);
            imageForeground = itemView.findViewById(R.id.iv_series_detail_episode_item_image_foreground);
            airDate = itemView.findViewById(R.id.tv_series_detail_episode_item_air_date);
            playIcon = itemView.findViewById(R.id.iv_series_detail_episode_item_play_icon);
            downloadProgress = itemView.findViewById(R.id.pb_series_detail_episode_item_progress);

            episodeName = itemView.findViewById(R.id.tv_series_detail_episode_item_episode_name);
            offlineStorageDetail = itemView.findViewById(R.id.tv_series_detail_episode_item_offline_storage_detail);
            offlineProgressText = itemView.findViewById(R.id.tv_series_detail_episode_item_offline_download_progress_text);

            expandCollapseArea = itemView.findViewById(R.id.fl_series_detail_episode_item_expand_collapse);
            expandIndicator = itemView.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);

            description = itemView.findViewById(R.id.tv_series_detail_episode_item_description);
            registrationText = itemView.findViewById(R.id.tv_series_detail_episode_registration_text);
            offlineActionArea = itemView.findViewById(R.id.fl_series_detail_episode_item_offline_action_area);
            offlineStatusIcon = itemView.findViewById(R.id.iv_series_detail_episode_item_offline_status_icon);
            offlineProgress = itemView.findViewById(R.id.pb_series_detail_episode_item_offline_download_progress);
            offlineProgressPlaceholder = itemView.findViewById(R.id.pb_series_detail_episode_item_offline_download_progress_placeholder);
        }
    }

}
