/*
 * Displays content as landscape poster cards with an optional text badge, sized from the screen
 * and resource factors on every bind. The computed poster size is kept in itemWidth and itemHeight
 * and reused in the server image URL, so the request matches the displayed size. Badge data comes
 * from ContentCache's secondary content when it has an entry for the item's id, and from the item
 * itself otherwise. A coming-soon view type overrides both. Taps go to the inherited click
 * listener, and recycled rows drop their pending image load.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.utils.RetryPolicy;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.core.ContentCache;
import app.util.DensityHelper;

public class WideCategoriesAdapter extends ContentMenuAdapter {
    private BaseActivity context;
    private ArrayList<Content> items;

    // CHECKSTYLE:OFF
    private int itemWidth;
    /**
     * Poster size from the most recent bind, written by the sizing step and read when building the
     * image URL.
     */
    private int itemHeight;
    // CHECKSTYLE:ON

    public WideCategoriesAdapter(final BaseActivity context, final ArrayList<Content> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view =
                LayoutInflater.from(context).inflate(R.layout.item_wide_categories, parent, false);

        return new WideCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        bindItem((WideCategoryViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        final WideCategoryViewHolder viewHolder = (WideCategoryViewHolder) holder;
        // Clearing the Glide request keeps an unfinished load for the previous item from appearing
        // in the reused poster.
        Glide.with(viewHolder.poster.getContext()).clear(viewHolder.poster);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private void bindItem(final WideCategoryViewHolder holder, final int position) {
        final float landscapeRatio =
                Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio));
        final float contentPadding =
                Float.parseFloat(App.getInstance().getString(R.string.contentPadding));
        // The width factor is twice contentImageWidth plus contentPadding; widthHeightOffset
        // scales it by the landscape ratio so the height keeps the poster's proportions.
        final float wideScreenFactor =
                Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth)) * 2 + contentPadding;
        final float widthHeightOffset = wideScreenFactor * landscapeRatio;
        // offset is the localized contentPadding value, taken as dp and converted to pixels; only
        // the portrait width uses it.
        final float offset = DensityHelper.getInstance()
                .dpToPx(Float.parseFloat(App.getInstance().getLocalizedResources().getString(
                        R.string.contentPadding)));

        final ConstraintLayout.LayoutParams imageParams =
                (ConstraintLayout.LayoutParams) holder.poster.getLayoutParams();

        //@formatter:off
        if (context.getScreenWidth() > context.getScreenHeight()) {
            // In landscape, sizes follow the screen height. For example, height 1080,
            // contentImageWidth 0.3, padding 0.02 and ratio 0.5625 give a factor of 0.62, a width
            // of 669 and a height of 376.
            imageParams.width = (int) (context.getScreenHeight() * wideScreenFactor);
            itemWidth = imageParams.width;
            imageParams.height = (int) (context.getScreenHeight() * widthHeightOffset);
            itemHeight = imageParams.height;
        } else {
            // In portrait, the width is the screen width less the margin16 term, doubled, divided
            // by RetryPolicy.maxRetries with integer division, then reduced by offset. The height
            // is that width times the landscape ratio.
            imageParams.width = ((App.getInstance().getScreenWidth() - App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16))) * 2) / RetryPolicy.maxRetries - (int) offset;
            itemWidth = imageParams.width;
            imageParams.height = (int) (imageParams.width * landscapeRatio);
            itemHeight = imageParams.height;
        }
        //@formatter:on

        Glide.with(App.getInstance())
                .load(
                        getItems().get(position).getCDN()
                                + "/100/"
                                + String.format(
                                "%sx%s/%s", itemWidth, itemHeight, getItems().get(position).getImage()))
                .placeholder(R.drawable.placeholder_content_landscape)
                .into(holder.poster);

        // The click handler reads the holder's position at tap time, so it stays correct after
        // items move.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));

        // set badge
        final Content.Badge badge;

        // A cached secondary entry with the same id takes precedence for the badge; the item's own
        // badge is the fallback.
        if (ContentCache.getInstance()
                .getSecondaryContentById()
                .containsKey(getItems().get(position).getId())) {
            badge =
                    ContentCache.getInstance()
                            .getSecondaryContentById()
                            .get(getItems().get(position).getId())
                            .getBadge();
        } else {
            badge = getItems().get(position).getBadge();
        }

        // Coming-soon items always show the uppercase coming_soon string and ignore any badge.
        if (getItems().get(position).getViewType() != null
                && getItems().get(position).getViewType() == ViewType.COMING_SOON) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(
                    App.getInstance()
                            .getString(R.string.coming_soon)
                            .toUpperCase());
        } else {
            // Visibility is set in every branch because holders are reused and may still show an
            // earlier item's badge; a null badge or empty badge text hides the view.
            holder.badge.setVisibility(View.GONE);

            if (badge != null && !TextUtils.isEmpty(badge.getText())) {
                holder.badge.setVisibility(View.VISIBLE);
                // toUpperCase without an explicit locale uses the device's default locale.
                holder.badge.setText(badge.getText().toUpperCase());
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    private void onItemClick(final WideCategoryViewHolder holder, final View view) {
        if (getClickListener() != null && holder.getAdapterPosition() != -1) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    public ArrayList<Content> getItems() {
        return items;
    }

    private static class WideCategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView badge;

        WideCategoryViewHolder(@NonNull final View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.iv_wide_category_poster);
            badge = itemView.findViewById(R.id.iv_content_badge);
        }
    }
}
