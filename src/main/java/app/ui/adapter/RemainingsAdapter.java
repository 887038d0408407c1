/*
 * Renders partly watched content as landscape posters with a remaining-time label, a progress bar,
 * and play and remove icons. Each bind sizes the poster and icons from the screen and from factors
 * parsed out of string resources. It stores the resulting poster size in itemWidth and itemHeight,
 * then reuses those fields for the row size and the server image URL. Taps, long taps and remove
 * taps go to the listeners from the inherited getters, using the holder's position at tap time.
 * Recycled rows have their pending Glide request cleared.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.utils.RetryPolicy;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;
import app.core.LocaleHelper;
import app.util.DensityHelper;

public class RemainingsAdapter extends ContentMenuAdapter {
    private BaseActivity context;
    private ArrayList<Content> items;

    // CHECKSTYLE:OFF
    private int itemWidth;
    /**
     * itemWidth and itemHeight hold the poster size from the latest bind; the sizing step writes
     * them, and the row layout params and the image URL in the same bind read them.
     */
    private int itemHeight;
    // CHECKSTYLE:ON

    public RemainingsAdapter(final BaseActivity context, final ArrayList<Content> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view =
                LayoutInflater.from(context).inflate(R.layout.item_collection_remainings, parent, false);

        return new RemainingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        bindItem((RemainingViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        final RemainingViewHolder viewHolder = (RemainingViewHolder) holder;
        // Clearing the request stops a load started for an earlier item from landing in the reused
        // poster.
        Glide.with(viewHolder.poster.getContext()).clear(viewHolder.poster);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private void bindItem(final RemainingViewHolder holder, final int position) {
        // Every factor is re-read from resources on each bind; each must parse as a float or
        // binding throws NumberFormatException.
        final float landscapeRatio =
                Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio));
        final float playIconFactor =
                Float.parseFloat(App.getInstance().getString(R.string.remainingPlayIconSize));
        final float deleteIconFactor =
                Float.parseFloat(App.getInstance().getString(R.string.remainingRemoveIconSize));
        // The landscape width factor is twice contentImageWidth; widthHeightOffset turns it into a
        // height factor through the landscape ratio.
        final float wideScreenFactor =
                Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth)) * 2;
        final float widthHeightOffset = wideScreenFactor * landscapeRatio;
        final float contentPadding =
                Float.parseFloat(App.getInstance().getString(R.string.contentPadding));
        // offset is the localized contentPadding value, taken as dp and converted to pixels; only
        // the portrait width subtracts it.
        final float offset = DensityHelper.getInstance().dpToPx(
                Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding)));

        final ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
        final RelativeLayout.LayoutParams imageParams =
                (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
        final RelativeLayout.LayoutParams foregroundParams =
                (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
        final RelativeLayout.LayoutParams playIconParams =
                (RelativeLayout.LayoutParams) holder.playIcon.getLayoutParams();
        final RelativeLayout.LayoutParams removeIconParams =
                (RelativeLayout.LayoutParams) holder.removeIcon.getLayoutParams();

        //@formatter:off
        if (context.getScreenWidth() > context.getScreenHeight()) {
            // In landscape, width and height scale with the screen height, each padded by
            // contentPadding. For example, height 1080, contentImageWidth 0.3, padding 0.02 and
            // ratio 0.5625 give a width of 648 + 21 = 669 and a height of 364 + 12 = 376.
            imageParams.width = (int) (context.getScreenHeight() * wideScreenFactor);
            imageParams.width += (int) (context.getScreenHeight() * contentPadding);
            foregroundParams.width = imageParams.width;
            itemWidth = imageParams.width;
            imageParams.height = (int) (context.getScreenHeight() * widthHeightOffset);
            imageParams.height += (int) (context.getScreenHeight() * contentPadding * landscapeRatio);
            foregroundParams.height = imageParams.height;
            itemHeight = imageParams.height;

            // Icons are square, with sides proportional to the screen height.
            playIconParams.width = (int) (context.getScreenHeight() * playIconFactor);
            playIconParams.height = (int) (context.getScreenHeight() * playIconFactor);

            removeIconParams.width = (int) (context.getScreenHeight() * deleteIconFactor);
            removeIconParams.height = (int) (context.getScreenHeight() * deleteIconFactor);
        } else {
            // In portrait, the screen width less the margin16 term is doubled, divided by
            // RetryPolicy.maxRetries and reduced by offset. Integer division truncates before
            // offset is subtracted, and the height then follows from the landscape ratio.
            imageParams.width = ((App.getInstance().getScreenWidth() - App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16))) * 2) / RetryPolicy.maxRetries - (int) offset;
            foregroundParams.width = imageParams.width;
            itemWidth = imageParams.width;
            imageParams.height = (int) (imageParams.width * landscapeRatio);
            foregroundParams.height = imageParams.height;
            itemHeight = imageParams.height;

            // Tablets use fixed icon sizes of 50 dp and 34 dp, converted with the display density
            // and rounded by adding 0.5 before truncating; density 2 gives 100 and 68 pixels.
            if (App.getInstance().isTablet()) {
                final float scale = App.getInstance().getResources().getDisplayMetrics().density;
                playIconParams.width = (int) (50 * scale + 0.5f);
                playIconParams.height = (int) (50 * scale + 0.5f);

                removeIconParams.width = (int) (34 * scale + 0.5f);
                removeIconParams.height = (int) (34 * scale + 0.5f);
            } else {
                // Phones scale both icons with the screen width instead.
                playIconParams.width = (int) (context.getScreenWidth() * playIconFactor);
                playIconParams.height = (int) (context.getScreenWidth() * playIconFactor);

                removeIconParams.width = (int) (context.getScreenWidth() * deleteIconFactor);
                removeIconParams.height = (int) (context.getScreenWidth() * deleteIconFactor);

            }
        }
        //@formatter:on

        itemParams.width = itemWidth;
        // The row is as wide as the poster and taller than it by the margin4 term.
        itemParams.height =
                itemHeight + App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin4));

        // time calculation
        String calc;

        // The TimeUnit conversions below treat duration and current time as seconds; difference is
        // the remaining time, truncated to whole seconds.
        float duration = getItems().get(position).getDuration();
        float currentTime = getItems().get(position).getCurrentTime();
        // A duration of 0 makes this float division NaN or infinite rather than throwing. The
        // check near the end replaces the result with 1 whenever less than a minute remains, which
        // covers both cases.
        float progressFill = currentTime / duration;
        int difference = (int) (duration - currentTime);

        // Episodes get a season and episode prefix; every other content type shows only the
        // remaining time.
        switch (getItems().get(position).getContentType()) {
            case "Episode":
                // Builds text like "S2 E5 - 1 H 35 M", where the minutes are taken past the whole
                // hours: 5700 seconds remaining give 1 hour and 95 - 60 = 35 minutes. The labels
                // shown here as S, E, H and M come from localized resources.
                calc = String.format(
                        new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s%d %s%d - %d %s %d %s",
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason),
                        getItems().get(position).getSeasonNumber(),
                        App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.shorteningEpisode),
                        getItems().get(position).getEpisodeNumber(),
                        TimeUnit.SECONDS.toHours((long) difference),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningHour),
                        TimeUnit.SECONDS.toMinutes((long) difference)
                                - (TimeUnit.SECONDS.toHours((long) difference) * 60),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute));

                // The two replacements drop a zero hour part ("0 H ") and a zero minute part (" 0
                // M"); 2100 seconds give "S2 E5 - 0 H 35 M", which becomes "S2 E5 - 35 M".
                calc = calc.replace(
                        String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s ",
                                0, App.getInstance().getLocalizedResources().getString(R.string.shorteningHour)),
                        "");
                calc = calc.replace(
                        String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), " %d %s", 0,
                                App.getInstance()
                                        .getLocalizedResources()
                                        .getString(R.string.shorteningMinute)),
                        "");

                break;
            default:
                // Same time text without the episode prefix; 3600 seconds format as "1 H 0 M" and
                // lose the zero minute part, leaving "1 H".
                calc = String.format(
                        new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s %d %s",
                        TimeUnit.SECONDS.toHours((long) difference),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningHour),
                        TimeUnit.SECONDS.toMinutes((long) difference)
                                - (TimeUnit.SECONDS.toHours((long) difference) * 60),
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute));

                calc = calc.replace(
                        String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s ",
                                0, App.getInstance().getLocalizedResources().getString(R.string.shorteningHour)),
                        "");

                calc = calc.replace(
                        String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), " %d %s", 0,
                                App.getInstance()
                                        .getLocalizedResources()
                                        .getString(R.string.shorteningMinute)),
                        "");
                break;
        }

        // The image URL is CDN/100/WIDTHxHEIGHT/landscape image, using the poster size computed
        // earlier in this bind.
        Glide.with(App.getInstance())
                .load(
                        getItems().get(position).getCDN()
                                + "/100/"
                                + String.format(
                                "%sx%s/%s", itemWidth, itemHeight, getItems().get(position).getImageLandscape()))
                .placeholder(R.drawable.placeholder_content_landscape)
                .into(holder.poster);

        holder.poster.setOnClickListener(view -> onItemClick(holder, view));
        holder.poster.setOnLongClickListener(view -> onItemLongClick(holder, view));

        // The tag stores the bind-time position, while the remove handler uses the holder's
        // current position.
        holder.removeIcon.setTag(position);
        holder.removeIcon.setOnClickListener(view -> onRemoveClick(holder, view));

        // When less than a full minute remains, the bar is filled completely. Otherwise, 1500 of
        // 3600 seconds watched gives 0.416 and a progress of 41.
        if (TimeUnit.SECONDS.toMinutes((long) difference) <= 0) {
            progressFill = 1f;
        }
        holder.progressBar.setProgress((int) (progressFill * 100));
        holder.leftDuration.setText(calc);
    }

    /**
     * Returns true to consume the long press only when a listener received it; otherwise the event
     * is left unhandled.
     */
    private boolean onItemLongClick(final RemainingViewHolder holder, final View view) {
        if (getLongClickListener() != null && holder.getAdapterPosition() != -1) {
            getLongClickListener().onItemLongClick(holder.getAdapterPosition());
            return true;
        }

        return false;
    }

    private void onItemClick(final RemainingViewHolder holder, final View view) {
        if (getClickListener() != null && holder.getAdapterPosition() != -1) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    /**
     * Remove taps go to the secondary click listener with the holder's current position.
     */
    private void onRemoveClick(final RemainingViewHolder holder, final View view) {
        if (getSecondaryClickListener() != null && holder.getAdapterPosition() != -1) {
            getSecondaryClickListener().onItemSecondaryClick(holder.getAdapterPosition());
        }
    }

    public ArrayList<Content> getItems() {
        return items;
    }

    private static class RemainingViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        ImageView posterForeground;
        ImageView playIcon;
        ImageView removeIcon;
        ProgressBar progressBar;
        TextView leftDuration;

        RemainingViewHolder(@NonNull final View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.iv_remainings_collection_item_poster);
            posterForeground = itemView.findViewById(R.id.iv_remainings_collection_item_poster_foreground);
            playIcon = itemView.findViewById(R.id.iv_remainings_collection_item_play_icon);
            removeIcon = itemView.findViewById(R.id.iv_remainings_collection_item_remove_icon);
            progressBar = itemView.findViewById(R.id.pb_remainings_collection_item_progress);
            leftDuration = itemView.findViewById(R.id.tv_remainings_collection_item_left_duration);
        }
    }
}
