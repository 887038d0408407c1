/*
 * Lists a series' downloaded episodes (or single titles) as expandable rows, each showing offline
 * download state, watch progress and play and download controls. Each bind runs through bindItem,
 * which fills text, sizes the artwork once the image is measured, and picks the download display
 * through bindDownloadState from the offline database and the download manager's current
 * downloads. Download callbacks registered by observeDownloadProgress and removeDownload write
 * straight into the row's view holder. The download button and play icon open bottom-sheet dialogs
 * whose buttons route to deleteDownload, startDownload or the system date settings, and finished
 * removals take the row, or the whole group through the parent adapter, out of the list. Which row
 * is expanded is tracked across binds in expandedPosition and expanded, and collapsing an
 * off-screen row relies on the RecyclerView saved in onAttachedToRecyclerView.
 */
package app.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolor.exoplayer.PlayerActivity;
import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.views.ExpandableLayout;
import com.ixrerel.blu.android.views.SquareImageView;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.snackbar.Snackbar;

import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.core.LocaleHelper;
import app.base.BaseActivity;
import app.download.DownloadHelper2;
import app.download.DownloadTracker;
import app.offline.CastMediaLoader;
import app.offline2.OfflineDatabase;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Rows are backed by the contents list given to the constructor, which the adapter mutates in
 * place when a removal completes.
 */
public class SeriesEpisodeAdapter extends ContentMenuAdapter {

    /**
     * Used to inflate rows, resolve colours, show dialogs through its fragment manager, start the
     * player and settings activities and find the root view for snackbars.
     */
    private BaseActivity activity;
    private ArrayList<Content> contents;
    /**
     * Parent adapter that owns the group of downloads; when the last row here is removed, it is
     * asked to remove its selected item instead.
     */
    private OfflineStoryAdapter listListener;
    // -3 means no item has been expanded yet
    private int expandedPosition = -3;
    /**
     * Last value reported by any row's expand toggle, so it reflects whichever row toggled most
     * recently, not a specific row.
     */
    private boolean expanded;
    /**
     * Set only in onAttachedToRecyclerView; onExpandClick reads it to find the previously expanded
     * row's holder.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by all rows and overwritten by whichever row is measured last; the height follows
     * from the width times galleryImageRatio.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Height-to-width factor for the artwork, read once from a string resource in the constructor.
     */
    private float galleryImageRatio;
    /**
     * Fraction of the artwork height used as the side of the square play icon and offline action
     * area.
     */
    private float episodeIconRatio;

    /**
     * Both ratios are parsed from string resources, so a resource that is not a decimal number
     * makes Float.parseFloat throw and the adapter cannot be built.
     */
    public SeriesEpisodeAdapter(BaseActivity activity, ArrayList<Content> contents, OfflineStoryAdapter listListener) {
        this.activity = activity;
        this.contents = contents;
        this.listListener = listListener;
        episodeIconRatio = Float.parseFloat(App.getInstance().getString(R.string.episodeIconRatio));
        galleryImageRatio = Float.parseFloat(App.getInstance().getString(R.string.galleryImageRatio));
    }

    public ArrayList<Content> getContents() {
        return contents;
    }

    /**
     * Counts the live contents list, so removals made by removeItem change the count right away.
     */
    @Override
    public int getItemCount() {
        return getContents().size();
    }

    /**
     * Rows with no offline database record keep the state they already had. A record whose
     * download is being removed gets a removal listener; any other current download is observed,
     * with a queued one drawn as queued at once; a record with no current download is treated as
     * finished and drawn from its license state.
     */
    private void bindDownloadState(Content item, EpisodeViewHolder holder) {
        Content localContent = OfflineDatabase.getInstance().getContentById(item.getId());
        if (localContent == null) return;
        Download download = DownloadHelper2.findDownload(App.getInstance().getDownloadManager().getCurrentDownloads(), localContent.getOfflineDownloadingTaskStateId());
        if (download != null) {
            if (download.state == Download.STATE_REMOVING) {
                removeDownload(item, holder);
            } else {
                observeDownloadProgress(localContent, holder);
                showQueuedState(download, holder);
            }
        } else {
            showDownloadedState(localContent, holder);
        }
    }

    /**
     * Every view is reset here because holders are recycled: text, visibility, watch progress,
     * expansion and click listeners are all set again for the new position, and the download
     * display is redrawn by bindDownloadState after the base visibility of the play icon is set.
     */
    private void bindItem(final EpisodeViewHolder holder, final int position) {
        String episodeName;
        // Episodes show a short season and episode label built from resource prefixes in the app's
        // chosen locale; with prefixes "S" and "E", season 2 episode 5 reads "S2 E5". Any other
        // type shows its title.
        if (getContents().get(position).getContentType().equals("Episode")) {
            episodeName = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                    "%s%d %s%d", App.getInstance().getAppResources().getString(R.string.shorteningSeason), getContents().get(position).getSeasonNumber(), App.getInstance().getAppResources().getString(R.string.shorteningEpisode), getContents().get(position).getEpisodeNumber());
        } else {
            episodeName = getContents().get(position).getTitle();
        }
        holder.episodeName.setText(episodeName);
        holder.storageDetail.setVisibility(View.VISIBLE);
        holder.storageDetail.setText(App.getInstance().formatStorageSize(getContents().get(position).getOfflineStorageSize()));
        // The description is HTML, so it is rendered to plain text and trimmed before display.
        holder.description.setText(Html.fromHtml(getContents().get(position).getDescription()).toString().trim());
        holder.expandIndicator.setImageResource(R.drawable.ic_down_indicator);
        holder.offlineActionArea.setVisibility(View.VISIBLE);
        // First guess for the play icon; bindDownloadState may hide or show it again.
        holder.playIcon.setVisibility(getContents().get(position).isOfflineContentUsable() ? View.VISIBLE : View.GONE);
        holder.airDate.setVisibility(View.GONE);
        holder.registrationText.setVisibility(View.GONE);
        // The artwork can only be sized once the image view has a width. With a measured width of
        // 400 and a gallery ratio of 0.5625 the height is 225, and with an icon ratio of 0.4 the
        // play icon and action area become 90 by 90.
        holder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The holder may have been unbound before layout, and its position is needed to
                // pick the content whose image file is loaded.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (holder.image.getMeasuredWidth() > 0) {
                    itemWidth = (holder.image.getMeasuredWidth());
                    itemHeight = (int) (itemWidth * galleryImageRatio);
                    // The artwork is read from the images folder inside the download directory,
                    // using the content's image value as the file name, with a placeholder until
                    // it loads.
                    Uri imageUri = Uri.fromFile(new File(DownloadHelper2.getDownloadDirectory(App.getInstance()).getAbsolutePath() + "/images/" + getContents().get(holder.getAdapterPosition()).getImage()));
                    Glide.with(App.getInstance()).load(imageUri).placeholder(R.drawable.placeholder_content_gallery).into(holder.image);
                    holder.imageForeground.getLayoutParams().width = itemWidth;
                    holder.imageForeground.getLayoutParams().height = itemHeight;
                    holder.playIcon.getLayoutParams().width = holder.playIcon.getLayoutParams().height = (int) ((itemHeight*episodeIconRatio));
                    holder.offlineActionArea.getLayoutParams().width = holder.offlineActionArea.getLayoutParams().height = (int) ((itemHeight*episodeIconRatio));
                    // The listener is removed only after a successful measurement, so passes with
                    // zero width keep waiting for a later layout.
                    holder.image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        bindDownloadState(getContents().get(position), holder);
        holder.offlineActionArea.setOnClickListener(view -> onDownloadButtonClick(holder, view));
        // A zero duration or zero watched time hides the bar, which also keeps the division below
        // from using a zero duration.
        if (getContents().get(position).getDuration() == 0 || getContents().get(position).getCurrentTime() == 0) {
            holder.progress.setVisibility(View.GONE);
        } else {
            float videoDuration = getContents().get(position).getDuration();
            float currentTime = getContents().get(position).getCurrentTime();
            float progress;
            // currentTime now holds the time left in seconds. For a duration of 3000 and a watched
            // time of 1500, 1500 seconds remain, which is 25 whole minutes, so the bar shows 50;
            // at 2950 watched only 50 seconds remain, which truncates to 0 minutes, so the bar
            // shows 100.
            currentTime = videoDuration - currentTime;
            // Less than a minute left counts as fully watched
            if (TimeUnit.SECONDS.toMinutes((int) currentTime) <= 0) {
                progress = 1;
            } else {
                progress = (getContents().get(position).getCurrentTime() / videoDuration);
            }
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress((int) (progress * 100));
        }
        holder.playIcon.setOnClickListener(view -> onPlayClick(holder, view));
        // A recycled holder may still be open from its previous item, so it is collapsed to match
        // the down indicator set above.
        if (holder.expandLayout.isExpand()) {
            holder.expandIndicator.setImageResource(R.drawable.ic_down_indicator);
            holder.expandLayout.toggle();
        }
        // Only the toggle result is kept, in the shared expanded field that onExpandClick reads.
        holder.expandLayout.setOnExpandListener(new ExpandableLayout.OnExpandListener() {
            @Override
            public void onExpandOffset(ExpandableLayout expandableLayout, View view, float v, boolean b) {

            }

            @Override
            public void onToggle(ExpandableLayout expandableLayout, View view, boolean b) {
                expanded = b;
            }
        });
        // Expansion is coordinated across rows by onExpandClick so that opening one row closes the
        // previously opened one.
        holder.expandCollapseArea.setOnClickListener(view -> onExpandClick(holder, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_series_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((EpisodeViewHolder) holder, position);
    }

    /**
     * Caches the views of one row so binding and download callbacks can update them without
     * repeated lookups.
     */
    private static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private ExpandableLayout expandLayout;
        private TextView airDate;
        private ProgressBar progress;
        private TextView episodeName;
        private FrameLayout expandCollapseArea;
        private SquareImageView expandIndicator;
        private TextView description;
        private FrameLayout offlineActionArea;
        private SquareImageView offlineStatusIcon;
        private ProgressBar downloadProgress;
        private ProgressBar downloadPlaceholder;
        private TextView downloadStatus;
        private TextView storageDetail;
        private SquareImageView playIcon;
        private ImageView imageForeground;
        private ImageView image;
        private TextView registrationText;

        /**
         * Lookups run once per inflated row; the ids belong to the episode item layout used in
         * onCreateViewHolder.
         */
        EpisodeViewHolder(View itemView) {
            super(itemView);
            expandLayout = itemView.findViewById(R.id.expandable_series_detail_episode_item);
            image = itemView.findViewById(R.id.iv_series_detail_episode_item_image);
            imageForeground = itemView.findViewById(R.id.iv_series_detail_episode_item_image_foreground);
            airDate = itemView.findViewById(R.id.tv_series_detail_episode_item_air_date);
            playIcon = itemView.findViewById(R.id.iv_series_detail_episode_item_play_icon);
            progress = itemView.findViewById(R.id.pb_series_detail_episode_item_progress);
            episodeName = itemView.findViewById(R.id.tv_series_detail_episode_item_episode_name);
            storageDetail = itemView.findViewById(R.id.tv_series_detail_episode_item_offline_storage_detail);
            downloadStatus = itemView.findViewById(R.id.tv_series_detail_episode_item_offline_download_progress_text);
            expandCollapseArea = itemView.findViewById(R.id.fl_series_detail_episode_item_expand_collapse);
            expandIndicator = itemView.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);
            description = itemView.findViewById(R.id.tv_series_detail_episode_item_description);
            registrationText = itemView.findViewById(R.id.tv_series_detail_episode_registration_text);
            offlineActionArea = itemView.findViewById(R.id.fl_series_detail_episode_item_offline_action_area);
            offlineStatusIcon = itemView.findViewById(R.id.iv_series_detail_episode_item_offline_status_icon);
            downloadProgress = itemView.findViewById(R.id.pb_series_detail_episode_item_offline_download_progress);
            downloadPlaceholder = itemView.findViewById(R.id.pb_series_detail_episode_item_offline_download_progress_placeholder);
        }
    }

    /**
     * Acts only when the download is queued, showing the queued text with an empty bar; other
     * states keep the reset display set by observeDownloadProgress until a callback arrives.
     */
    private void showQueuedState(Download download, EpisodeViewHolder holder) {
        if (download.state == Download.STATE_QUEUED) {
            holder.playIcon.setVisibility(View.GONE);
            holder.offlineActionArea.setClickable(true);
            holder.downloadStatus.setVisibility(View.VISIBLE);
            holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
            holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusQueued));
            holder.offlineStatusIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(0);
            holder.downloadPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * A finished download with an expired license shows the expired text and error icon in red.
     * Otherwise the stored icon is shown, with the plain downloaded text when no expiry time is
     * set, or the expiry time itself in red when it is.
     */
    private void showDownloadedState(Content localContent, EpisodeViewHolder holder) {
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.offlineActionArea.setClickable(true);
        holder.downloadStatus.setVisibility(View.VISIBLE);
        holder.offlineStatusIcon.setVisibility(View.VISIBLE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.downloadPlaceholder.setVisibility(View.GONE);
        if (localContent.isOfflineContentLicenseExpired()) {
            holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
            holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.content_detail_offline_expired));
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_error);
        } else {
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
            String licenseExpireTime = localContent.getOfflineContentLicenseExpireTime();
            if (licenseExpireTime == null) {
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusDownloaded));
            } else {
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.downloadStatus.setText(licenseExpireTime);
            }
        }
    }

    /**
     * Neutral waiting state: every status view is hidden except the placeholder spinner, and the
     * action area ignores clicks until a callback makes it clickable again.
     */
    private void resetItemState(EpisodeViewHolder holder) {
        holder.playIcon.setVisibility(View.GONE);
        holder.offlineActionArea.setClickable(false);
        holder.downloadStatus.setVisibility(View.GONE);
        holder.offlineStatusIcon.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.downloadPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming the cancel goes through deleteDownload, the same path used for deleting a
     * finished download.
     */
    private void confirmCancelDownload(Content item, EpisodeViewHolder holder) {
        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setDismissible(true)
                .setMessage(App.getInstance().getAppResources().getString(R.string.myDownloadPermissionCancel))
                .setPositiveButton(App.getInstance().getAppResources().getString(R.string.myDownloadCancel), v -> onConfirmCancelDownload(item, holder, v))
                .setNegativeButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onCancelDownloadDismiss)
                .showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Shown for downloads that are neither active nor expired; confirming deletes through
     * deleteDownload.
     */
    private void confirmDeleteDownload(Content item, EpisodeViewHolder holder) {
        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setDismissible(true)
                .setMessage(App.getInstance().getAppResources().getString(R.string.myDownloadPermissionDelete))
                .setPositiveButton(App.getInstance().getAppResources().getString(R.string.myDownloadDelete), v -> onConfirmDelete(item, holder, v))
                .setNegativeButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onDeleteCancelClick)
                .showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Shown when an expired license cannot be renewed; the message says whether the content's end
     * date passed or renewal is not possible, and the only action offered is deletion.
     */
    private void showLicenseWarning(Content item, EpisodeViewHolder holder) {
        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setMessage(item.isContentEndDateExpired() ? App.getInstance().getAppResources().getString(R.string.myDownloadEndDateExpiredWarning) : App.getInstance().getAppResources().getString(R.string.myDownloadLicenseCantRenewWarning))
                .setPositiveButton(App.getInstance().getAppResources().getString(R.string.myDownloadDelete), v -> onConfirmExpiredDelete(item, holder, v))
                .setNegativeButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onExpiredCancelClick)
                .showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Offers renewal through startDownload, deletion through deleteDownload, or no action.
     */
    private void showLicenseExpiredDialog(Content item, EpisodeViewHolder holder) {
        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setMessage(App.getInstance().getAppResources().getString(R.string.myDownloadLicenseExpiredWarning))
                .setPositiveButton(App.getInstance().getAppResources().getString(R.string.myDownloadRenewLicense), v -> onRenewLicenseClick(item, holder, v))
                .setNegativeButton(App.getInstance().getAppResources().getString(R.string.myDownloadDelete), v -> onDeleteExpiredClick(item, holder, v))
                .setNeutralButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onLicenseCancelClick)
                .showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Shown from deleteDownload and startDownload when there is no network.
     */
    private void showNetworkRequiredMessage() {
        Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getAppResources().getString(R.string.myDownloadErrorNetworkNeed), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Needs a network connection; without one only the message is shown and the row is left as it
     * was.
     */
    private void deleteDownload(Content contentSeries, EpisodeViewHolder holder) {
        if (!App.getInstance().isNetworkAvailable()) {
            showNetworkRequiredMessage();
        } else {
            // The content is handed to queueDownload on the platform config, then removeDownload
            // resets the row and waits for the removal callbacks.
            App.getInstance().getPlatformConfig().queueDownload(contentSeries);
            removeDownload(contentSeries, holder);
        }
    }

    /**
     * Checks run in a fixed order: an expired license opens the renew or warning dialog, disabled
     * automatic time opens a dialog leading to the date settings, an active cast session loads the
     * item onto the cast device, and only otherwise the local player is started.
     */
    private void playContent(Content series, EpisodeViewHolder holder) {
        String genreString = "";
        // Analytics and the player receive an empty string rather than a null or empty genre
        // value.
        if (!TextUtils.isEmpty(series.getGenres())) {
            genreString = series.getGenres();
        }
        // Built before the checks because its session state picks the cast branch.
        CastMediaLoader castMediaLoader = new CastMediaLoader(activity);
        if (series.isOfflineContentLicenseExpired()) {
            if (series.isLicenseCanRenew()) {
                showLicenseExpiredDialog(series, holder);
            } else {
                showLicenseWarning(series, holder);
            }
        } else if (App.getInstance().isAutoTimeDisabled()) {
            // Playback is refused while automatic time is off; the positive button opens the
            // system date settings.
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getAppResources().getString(R.string.myDownloadErrorSettingAutoTime))
                    .setPositiveButton(App.getInstance().getAppResources().getString(R.string.dialogButtonSettings), this::openDateSettingsDialog)
                    .setNegativeButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onAutoTimeCancelClick)
                    .showDialog(activity.getSupportFragmentManager());
        } else if (castMediaLoader.hasSession()) {
            // The cast request needs ids, URLs, subtitles and labels that differ by type: episodes
            // use the parent id, the series title and an English "S2 | E5" style label, while
            // other types use their own id, title and poster.
            String contentId, parentId, containerUrl, contentTitle, preloadImageUrl, contentCastUrl, contentCastSubtitle, contentLogoUrl, contentCategoryText, contentTypeText;
            contentId = series.getMedia().getId();
            containerUrl = series.getContainerUrl();
            contentCastUrl = series.getMedia().getSource();
            contentCastSubtitle = series.getMediaSubtitlesMapString();
            contentLogoUrl = series.getImage();
            contentCategoryText = "";
            if (series.getContentType().equals("Episode")) {
                parentId = series.getParentId();
                contentTitle = series.getSeriesTitle();
                contentCategoryText = String.format(Locale.ENGLISH, "%s%d | %s%d", App.getInstance().getAppResources().getString(R.string.shorteningSeason), series.getSeasonNumber(), App.getInstance().getAppResources().getString(R.string.shorteningEpisode), series.getEpisodeNumber());
                preloadImageUrl = "";
                contentTypeText = "Episode";
                // Only episodes get season, episode and series values on the loader.
                castMediaLoader.setSeason(series.getSeasonNumber()).setEpisode(series.getEpisodeNumber()).setSeriesTitle(series.getUrl());
            } else {
                parentId = series.getId();
                contentTitle = series.getTitle();
                preloadImageUrl = series.getPosterImage();
                contentTypeText = "Movie";
            }
            castMediaLoader.setImagePath(contentLogoUrl).setContainerId(parentId).setVideoTitle(containerUrl).setTitle(contentTitle).setSubtitle(contentCategoryText).setVideoId(contentId).setContentUrl(contentCastUrl).setTracksJson(contentCastSubtitle).setOnDemand(true).setStartPosition(series.getCurrentTime()).setContentType(contentTypeText).setPosterPath(preloadImageUrl).setPurchaseType(series.getVodType());
            // Starts the cast load with the fields set above, resuming from the stored watch
            // position.
            castMediaLoader.load(null);

        } else {
            // Both player launches carry the same media, DRM and resume extras; episodes also add
            // series, season and episode fields and a combined title, while other types send their
            // own id as parent id and their plain title.
            if (series.getContentType().equals("Episode")) {
                // Before an episode is played, the offline contents sharing its parent id are
                // stored on App.
                App.getInstance().setOfflineSeriesContents(OfflineDatabase.getInstance().getContentsByContainerId(series.getParentId()));
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("contentMediaUrl", series.getVodMediaUrl())
                        .putExtra("contentMediaCastUrl", series.getMedia().getSource())
                        .putExtra("contentMediaDownloadableUrl", series.getDownloadMediaUrl())
                        .putExtra("contentMediaSubtitle", series.getMediaSubtitlesMapString())
                        .putExtra("contentId", series.getMedia().getId())
                        .putExtra("contentParentId", series.getParentId())
                        .putExtra("contentUrl", series.getUrl())
                        .putExtra("contentPlayUrl", series.getPlayUrl())
                        .putExtra("contentTitle", String.format(Locale.ENGLISH, "%s | %s%d | %s%d", series.getSeriesTitle(), App.getInstance().getAppResources().getString(R.string.shorteningSeason), series.getSeasonNumber(), App.getInstance().getAppResources().getString(R.string.shorteningEpisode), series.getEpisodeNumber()))
                        .putExtra("contentCurrentTime", series.getCurrentTime())
                        .putExtra("contentGalleryImage", series.getImage())
                        .putExtra("contentPosterImage", series.getPosterImage())
                        .putExtra("contentContainerUrl", series.getContainerUrl())
                        .putExtra("contentVodType", series.getVodType())
                        .putExtra("seriesTitle", series.getSeriesTitle())
                        .putExtra("genreString", genreString)
                        .putExtra("episodeNumber", String.valueOf(series.getEpisodeNumber()))
                        .putExtra("seasonNumber", String.valueOf(series.getSeasonNumber()))
                        .putExtra("isVod", true)
                        .putExtra("isEpisode", true)
                        .putExtra("contentDuration", series.getDuration())
                        .putExtra("contentYear", series.getMadeYear())
                        .putExtra("contentLocalType", series.getContentLocalType())
                        .putParcelableArrayListExtra("recommendationContents", series.getSimilars())
                        .putExtra("videoTags", series.getVideoTags())
                        .putExtra("drmScheme", series.getMedia().isDRM() ? "widevine" : null)
                        .putExtra("drmMultiSession", false);
                // The offline-play event is sent only without a network; the three events after it
                // are sent on every local play.
                if(!App.getInstance().isNetworkAvailable()){
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_offline), series.getSeriesTitle() + " S" + series.getSeasonNumber() + "E" + series.getEpisodeNumber(), null,null);
                }
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_VOD), App.getInstance().getAppResources().getString(R.string.ga_screen_name_my_downloads), series.getSeriesTitle() + " S" + series.getSeasonNumber() + "E" + series.getEpisodeNumber(),null);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_VOD_type), App.getInstance().getAppResources().getString(R.string.ga_screen_name_my_downloads),genreString,null);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_downloaded), series.getSeriesTitle() + " S" + series.getSeasonNumber() + "E" + series.getEpisodeNumber(),null,null);
                // The player is started only after all analytics events for this play are sent.
                activity.startActivity(intent);
            } else {
                // Non-episode content uses its own id as the parent id and sends no season or
                // episode extras.
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("contentMediaUrl", series.getVodMediaUrl())
                        .putExtra("contentMediaCastUrl", series.getMedia().getSource())
                        .putExtra("contentMediaDownloadableUrl", series.getDownloadMediaUrl())
                        .putExtra("contentMediaSubtitle", series.getMediaSubtitlesMapString())
                        .putExtra("contentId", series.getMedia().getId())
                        .putExtra("contentParentId", series.getId())
                        .putExtra("contentUrl", series.getUrl())
                        .putExtra("contentPlayUrl", series.getPlayUrl())
                        .putExtra("contentTitle", series.getTitle())
                        .putExtra("contentCurrentTime", series.getCurrentTime())
                        .putExtra("contentGalleryImage", series.getImage())
                        .putExtra("contentPosterImage", series.getPosterImage())
                        .putExtra("contentContainerUrl", series.getContainerUrl())
                        .putExtra("contentVodType", series.getVodType())
                        .putExtra("genreString", genreString)
                        .putExtra("isVod", true)
                        .putExtra("contentYear", series.getMadeYear())
                        .putExtra("contentLocalType", series.getContentLocalType())
                        .putParcelableArrayListExtra("recommendationContents", series.getSimilars())
                        .putExtra("videoTags", series.getVideoTags())
                        .putExtra("drmScheme", series.getMedia().isDRM() ? "widevine" : null)
                        .putExtra("drmMultiSession", false);
                // Same event order as the episode branch, labelled with the title instead of the
                // series and episode label.
                if(!App.getInstance().isNetworkAvailable()){
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_offline), series.getTitle(), null,null);
                }
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_VOD), App.getInstance().getAppResources().getString(R.string.ga_screen_name_my_downloads), series.getTitle(),null);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_VOD_type), App.getInstance().getAppResources().getString(R.string.ga_screen_name_my_downloads),genreString,null);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_downloaded), series.getTitle(),null,null);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Called 500 ms after removeItem; with items left, the removed index goes to the secondary
     * click listener of the base adapter, and an empty list sends nothing.
     */
    private void onItemRemoved(int index) {
        if (!getContents().isEmpty()) {
            getSecondaryClickListener().onItemSecondaryClick(index);
        }
    }

    /**
     * expandedPosition remembers the last row opened. A first click opens the row; a click on that
     * same row toggles it; a click on another row closes the old one if the shared flag says it is
     * open, then opens the new one and records its position.
     */
    private void onExpandClick(EpisodeViewHolder holder, View view) {
        // A position of -1 means the holder is no longer bound to an item, so the click is
        // ignored.
        if (holder.getAdapterPosition() != -1) {
            if (expandedPosition == -3) {
                holder.expandIndicator.setImageResource(R.drawable.ic_up_indicator);
                holder.expandLayout.toggle();
                expandedPosition = holder.getAdapterPosition();
            } else {
                if (expandedPosition == holder.getAdapterPosition()) {
                    // The indicator is chosen from the state before toggling: an open row gets the
                    // down arrow because it is about to close.
                    holder.expandIndicator.setImageResource(holder.expandLayout.isExpand() ? R.drawable.ic_down_indicator : R.drawable.ic_up_indicator);
                    holder.expandLayout.toggle();
                } else {
                    if (expanded) {
                        // The previously open row may be off screen and have no holder.
                        RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(expandedPosition);
                        if (h != null) {
                            ExpandableLayout expandLayout = h.itemView.findViewById(R.id.expandable_series_detail_episode_item);
                            SquareImageView icon = h.itemView.findViewById(R.id.iv_series_detail_episode_item_expand_collapse_indicator);
                            icon.setImageResource(R.drawable.ic_down_indicator);
                            expandLayout.toggle();
                        } else {
                            // Rebinding an off-screen row collapses it, because bindItem closes
                            // any expanded layout it finds.
                            notifyItemChanged(expandedPosition);
                        }
                    }
                    expandedPosition = holder.getAdapterPosition();
                    holder.expandIndicator.setImageResource(R.drawable.ic_up_indicator);
                    holder.expandLayout.toggle();
                }
            }
        }
    }

    /**
     * Plays the item at the holder's current position, so rows moved by removals still play the
     * right content.
     */
    private void onPlayClick(EpisodeViewHolder holder, View view) {
        if (holder.getAdapterPosition() != -1) {
            playContent(getContents().get(holder.getAdapterPosition()), holder);
        }
    }

    /**
     * Users for whom ads are visible only get an information dialog. Otherwise an expired license
     * opens the renew or warning dialog, a download that is downloading or queued asks to cancel,
     * and anything else asks to delete.
     */
    private void onDownloadButtonClick(EpisodeViewHolder holder, View view) {
        if(SessionManager2.getInstance().getUser().isAdsVisible()) {
            new CustomBottomSheetDialogFragment()
                    .setDismissible(true)
                    .setTitle(App.getInstance().getAppResources().getString(R.string.dialog_title_download))
                    .setMessage(App.getInstance().getAppResources().getString(R.string.dialog_message_download))
                    .setPositiveButton(App.getInstance().getAppResources().getString(R.string.dialogButtonOK), SeriesEpisodeAdapter::onOkClick)
                    .showDialog(activity.getSupportFragmentManager());
        }else {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                Content series = getContents().get(holder.getAdapterPosition());
                // The download is looked up by the task state id stored on the content; null means
                // no current download.
                Download download = DownloadHelper2.findDownload(App.getInstance().getDownloadManager().getCurrentDownloads(), series.getOfflineDownloadingTaskStateId());
                if (series.isOfflineContentLicenseExpired()) {
                    if (series.isLicenseCanRenew()) {
                        showLicenseExpiredDialog(series, holder);
                    } else {
                        showLicenseWarning(series, holder);
                    }
                } else {
                    if (download != null && (download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_QUEUED)) {
                        confirmCancelDownload(series, holder);
                    } else {
                        confirmDeleteDownload(series, holder);
                    }
                }
            }
        }
    }

    /**
     * Does nothing; the information dialog's OK button carries no action of its own.
     */
    private static void onOkClick(View view){

    }

    /**
     * Removes the item at pos and tells the view which rows changed so positions after it are
     * rebound. For a list of four with pos 1, three items remain and rows from index 1 onward are
     * refreshed.
     */
    private void removeItem(int pos) {
        getContents().remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, getContents().size());
        // The secondary click is deferred by 500 ms on a Handler so it follows the removal
        // notification.
        new Handler().postDelayed(() -> onItemRemoved(pos), 500L);
    }

    /**
     * The row is reset first, then a progress callback keyed by the content id is registered; each
     * callback writes into this holder.
     */
    private void observeDownloadProgress(Content localContent, EpisodeViewHolder holder) {
        resetItemState(holder);
        App.getInstance().getPlatformConfig().registerCallback(localContent.getId(), new DownloadTracker.DownloadCallback() {
            // Any progress report shows the downloading text and the bar, and hides the play icon
            // and status icon.
            @Override
            public void onProgress(float progress) {
                holder.playIcon.setVisibility(View.GONE);
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusDownloading));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                // The bar is filled with the reported value, truncated first. A reported 30 fills
                // it to 30, and 29.9 becomes 29 and fills it to 29.
                holder.downloadProgress.setProgress((int) progress);
                holder.downloadPlaceholder.setVisibility(View.GONE);
            }

            // Errors reported here leave the row unchanged.
            @Override
            public void onError(Exception e) {
            }

            // Failure shows the error text and icon in red and a snackbar; the snackbar gives the
            // storage message when the failure text contains ENOSPC, the POSIX no-space error
            // code, and the general message otherwise.
            @Override
            public void onFailure2(Throwable throwable) {
                holder.playIcon.setVisibility(View.GONE);
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusError));
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_error);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPlaceholder.setVisibility(View.GONE);
                String errorMessage = App.getInstance().getAppResources().getString(R.string.errorUnexpected);
                if (throwable.getLocalizedMessage() != null && throwable.getLocalizedMessage().contains("ENOSPC")) {
                    errorMessage = App.getInstance().getAppResources().getString(R.string.offlineErrorDownloadFailedStorage);
                }
                Snackbar.make(activity.findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
            }

            // Preparation failures leave the row unchanged.
            @Override
            public void onPrepareFailed(IOException e) {
            }

            // Same as the queued display of showQueuedState, except the bar's value is left as it
            // was.
            @Override
            public void onQueued() {
                holder.playIcon.setVisibility(View.GONE);
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusQueued));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadPlaceholder.setVisibility(View.GONE);
            }

            // Shows the downloading text and bar without changing the bar's value, which
            // onProgress sets.
            @Override
            public void onStarted() {
                holder.playIcon.setVisibility(View.GONE);
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusDownloading));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadPlaceholder.setVisibility(View.GONE);
            }

            // A finished download becomes playable and shows the stored icon with the downloaded
            // text.
            @Override
            public void onCompleted() {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusDownloaded));
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPlaceholder.setVisibility(View.GONE);
            }

            // Paused downloads fall back to the neutral waiting state.
            @Override
            public void onPaused() {
                resetItemState(holder);
            }
        });
    }

    /**
     * After the reset, the progress callback for this content is dropped so its updates stop while
     * the removal listener is registered.
     */
    private void removeDownload(Content series, EpisodeViewHolder holder) {
        resetItemState(holder);
        App.getInstance().getPlatformConfig().unregisterCallback(series.getId());
        App.getInstance().getPlatformConfig().registerRemovalListener(series.getId(), new DownloadTracker.RemovalCallback() {
            // While removing, the action area is not clickable and the spinner is shown with red
            // removing text.
            @Override
            public void onRemoving() {
                holder.playIcon.setVisibility(View.GONE);
                holder.offlineActionArea.setClickable(false);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusRemoving));
                holder.offlineStatusIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPlaceholder.setVisibility(View.VISIBLE);
            }

            // On removal the row shows the download icon; the last remaining item asks the parent
            // adapter to remove its selected entry, otherwise this content is located by equality
            // in the list and removed.
            @Override
            public void onRemoved() {
                holder.offlineActionArea.setClickable(true);
                holder.downloadStatus.setVisibility(View.GONE);
                holder.offlineStatusIcon.setVisibility(View.VISIBLE);
                holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_download);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPlaceholder.setVisibility(View.GONE);
                if (getContents().size() == 1) {
                    listListener.removeItem(listListener.getSelectedPosition());
                } else {
                    int index = contents.indexOf(series);
                    removeItem(index);
                }
            }
        });
    }

    /**
     * Runs after a renew choice. It needs a network and automatic time, then asks the platform
     * config to extend the offline license and shows the downloaded state right away, without
     * waiting for a callback.
     */
    private void startDownload(Content content, EpisodeViewHolder holder) {
        if (!App.getInstance().isNetworkAvailable()) {
            showNetworkRequiredMessage();
        } else if (App.getInstance().isAutoTimeDisabled()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getAppResources().getString(R.string.myDownloadErrorSettingAutoTime))
                    .setPositiveButton(App.getInstance().getAppResources().getString(R.string.dialogButtonSettings), this::openDateSettings)
                    .setNegativeButton(App.getInstance().getAppResources().getString(R.string.dialogButtonCancel), SeriesEpisodeAdapter::onSettingsCancelClick)
                    .showDialog(activity.getSupportFragmentManager());
        } else {
            // Called only after both checks above pass, so a renewal is never requested offline or
            // with manual time.
            App.getInstance().getPlatformConfig().extendOfflineLicense(content);
            holder.downloadStatus.setVisibility(View.VISIBLE);
            holder.downloadStatus.setTextColor(ContextCompat.getColor(activity, R.color.turquoise_text_color));
            holder.downloadStatus.setText(App.getInstance().getAppResources().getString(R.string.offlineStatusDownloaded));
            holder.offlineStatusIcon.setVisibility(View.VISIBLE);
            holder.offlineStatusIcon.setImageResource(R.drawable.ic_offline_stored);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the RecyclerView so onExpandClick can look up the holder of another row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Does nothing; used as the cancel button of the automatic-time dialog in startDownload.
     */
    private static void onSettingsCancelClick(View view) {

    }

    /**
     * Opens the system date and time settings from the dialog in startDownload.
     */
    private void openDateSettings(View view){
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    /**
     * Confirming a cancel deletes the download, like a normal delete.
     */
    private void onConfirmCancelDownload(Content item, EpisodeViewHolder holder, View view) {
        deleteDownload(item, holder);
    }

    /**
     * Does nothing; the cancel-download dialog's dismiss button carries no action.
     */
    private static void onCancelDownloadDismiss(View view) {

    }

    /**
     * Confirmed deletion of a finished download.
     */
    private void onConfirmDelete(Content item, EpisodeViewHolder holder, View view) {
        deleteDownload(item, holder);
    }

    /**
     * Does nothing; the delete dialog's cancel button carries no action.
     */
    private static void onDeleteCancelClick(View view) {

    }

    /**
     * Deletion chosen from the warning shown when a license cannot be renewed.
     */
    private void onConfirmExpiredDelete(Content item, EpisodeViewHolder holder, View view) {
        deleteDownload(item, holder);
    }

    /**
     * Does nothing; the license warning's cancel button carries no action.
     */
    private static void onExpiredCancelClick(View view) {

    }

    /**
     * Does nothing; the neutral button of the license-expired dialog carries no action.
     */
    private static void onLicenseCancelClick(View view) {

    }

    /**
     * Renewal goes through startDownload, which checks network and time settings first.
     */
    private void onRenewLicenseClick(Content item, EpisodeViewHolder holder, View view) {
        startDownload(item, holder);
    }

    /**
     * Deletion chosen from the license-expired dialog instead of renewal.
     */
    private void onDeleteExpiredClick(Content item, EpisodeViewHolder holder, View view) {
        deleteDownload(item, holder);
    }

    /**
     * Opens the system date and time settings from the dialog in playContent.
     */
    private void openDateSettingsDialog(View view) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    /**
     * Does nothing; the cancel button of the automatic-time dialog in playContent carries no
     * action.
     */
    private static void onAutoTimeCancelClick(View view){

    }
}
