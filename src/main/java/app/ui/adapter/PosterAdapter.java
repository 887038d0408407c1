/*
 * Shows content posters. Each image is sized from the screen width and a width-to-height ratio
 * kept in string resources, loaded with Glide from the item's CDN, and given a text badge. Clicks
 * and long clicks are passed, with the holder's current position, to listeners kept in
 * ContentMenuAdapter. The single viewType set by setViewType controls sizing and is reported for
 * every position. Because itemWidth and itemHeight are fields, a bind whose viewType is neither 0
 * nor 1 keeps the sizes from an earlier bind.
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
import com.ixrerel.blu.android.retrofit.model.Exclusive;
import com.ixrerel.blu.android.utils.RetryPolicy;

import app.base.BaseActivity;
import app.core.ContentCache;
import app.util.DensityHelper;

import java.util.ArrayList;

public class PosterAdapter extends ContentMenuAdapter {

    private BaseActivity context;
    private ArrayList<Content> contents;
    private String ixName;
    private int viewType;
    private boolean expanded;
    private int itemWidth, itemHeight;

    public PosterAdapter(BaseActivity context,
                         ArrayList<Content> contents,
                         String ixName) {
        this.context = context;
        // A null list is replaced by an empty one so getItemCount has a list to size.
        this.contents = contents == null ? new ArrayList<Content>() : contents;
        this.ixName = ixName;
    }

    private void bindPoster(final PosterViewHolder holder, int position) {

        // Both values are parsed from strings on every bind; only their ratio is used, to derive
        // itemHeight from itemWidth.
        float w = Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth));
        float h = Float.parseFloat(App.getInstance().getString(R.string.contentImageHeight));

        // The padding is a dp string converted to px and subtracted from each item's share of the
        // screen width.
        float intrinsicPaddingPx = DensityHelper.getInstance().dpToPx(
                Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding)));


        // View type 1 additionally stretches the whole item to the parent's width
        if (getViewType2() == 1) {

            int contentMarginPx = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
            // The integer division truncates. itemHeight then scales by h/w: for example, an
            // itemWidth of 250 with w 2 and h 3 gives 375.
            itemWidth = (App.getInstance().getScreenWidth() - contentMarginPx) / RetryPolicy.maxRetries - (int) intrinsicPaddingPx;
            itemHeight = (int) (itemWidth * (h / w));
            holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if (getViewType2() == 0) {

            int contentMarginPx = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
            // Same size formula as type 1, but the item view keeps its own layout width.
            itemWidth = (App.getInstance().getScreenWidth() - contentMarginPx) / RetryPolicy.maxRetries - (int) intrinsicPaddingPx;
            itemHeight = (int)  (itemWidth * (h / w));
        }

        // The computed size is applied only to the poster view; the cast needs the poster's parent
        // in item_content to be a ConstraintLayout.
        ConstraintLayout.LayoutParams posterParams = (ConstraintLayout.LayoutParams) holder.poster.getLayoutParams();
        posterParams.height = itemHeight;
        posterParams.width = itemWidth;

        // The detail-similar widget loads the poster image, and all others load the regular image.
        // For example, a 250x375 size with image a.jpg gives the CDN followed by
        // /100/250x375/a.jpg.
        if (ixName != null && ixName.equals(App.getInstance().getString(R.string.widgetAnalysisIxNameDetailSimilar))) {

            Glide.with(App.getInstance())
                    .load(contents.get(position).getCDN() + String.format("/100/%sx%s/%s",
                            itemWidth, itemHeight,
                            contents.get(position).getPosterImage()))
                    .placeholder(R.drawable.placeholder_content_portrait)
                    .into(holder.poster);

        } else {

            Glide.with(App.getInstance())
                    .load(contents.get(position).getCDN() + String.format("/100/%sx%s/%s",
                            itemWidth, itemHeight,
                            contents.get(position).getImage()))
                    .placeholder(R.drawable.placeholder_content_portrait)
                    .into(holder.poster);
        }

        // Listeners are set again on every bind and read the holder's position only when clicked,
        // so they stay correct after items move.
        holder.poster.setOnClickListener(view -> onPosterClick(holder, view));

        holder.poster.setOnLongClickListener(view -> onPosterLongClick(holder, view));

        Content.Badge badge;
        // A badge from the secondary cache map takes precedence over the item's own badge.
        if (ContentCache.getInstance().getSecondaryContentById().containsKey(contents.get(position).getId())) {
            badge = ContentCache.getInstance().getSecondaryContentById().get(contents.get(position).getId()).getBadge();
        } else {
            badge = contents.get(position).getBadge();
        }
        // Coming-soon items always show the localized label in upper case and ignore any other
        // badge.
        if (contents.get(position).getViewType() != null &&
                contents.get(position).getViewType() == ViewType.COMING_SOON) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(App.getInstance().getString(R.string.coming_soon).toUpperCase());
        } else {
            holder.badge.setVisibility(View.GONE);
            // Either of the two Exclusive values ends the bind with the badge already hidden.
            if (contents.get(position).getExclusive() != null  && contents.get(position).getExclusive().equals(Exclusive.ONLYBLUTV.toString())) {
                return;
            }
            if (contents.get(position).getExclusive() != null && contents.get(position).getExclusive().equals(Exclusive.YES.toString())) {
                return;
            }
            // A null badge or empty badge text keeps the label hidden.
            if (badge == null || TextUtils.isEmpty(badge.getText())) {
                holder.badge.setVisibility(View.GONE);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(badge.getText().toUpperCase());
            }
        }
    }

    private void onPosterClick(PosterViewHolder holder, View view) {
        if (getClickListener() != null) {
            // NO_POSITION means the item was removed or the data changed before the next layout,
            // so the click is dropped.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                getClickListener().onItemClick(holder.getAdapterPosition());
            }
        }
    }

    private boolean onPosterLongClick(PosterViewHolder holder, View view) {
        if (getLongClickListener() != null) {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                getLongClickListener().onItemLongClick(holder.getAdapterPosition());
                // Returning true consumes the long press; false leaves it unhandled for the view.
                return true;
            }
        }
        return false;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        PosterViewHolder posterViewHolder = (PosterViewHolder) holder;
        // Clearing the request stops a pending load from drawing the old item's image into this
        // recycled view.
        Glide.with(posterViewHolder.poster.getContext()).clear(posterViewHolder.poster);
    }

    private int getViewType2() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setContents(ArrayList<Content> contents) {
        // Only the reference is replaced; the RecyclerView is not notified here.
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same adapter-wide viewType.
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPoster((PosterViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        // The viewType argument is ignored; every holder is a PosterViewHolder, which the cast in
        // onViewRecycled relies on.
        return new PosterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_content, parent, false));
    }

    public ArrayList<Content> getContents() {
        return contents;
    }

    /**
     * Holds the poster image and badge text views, looked up once per inflated view.
     */
    private static class PosterViewHolder extends RecyclerView.ViewHolder {

        ImageView poster;
        TextView badge;

        PosterViewHolder(View view) {
            super(view);

            poster = view.findViewById(R.id.iv_content_poster);
            badge = view.findViewById(R.id.iv_content_badge);
        }
    }
}
