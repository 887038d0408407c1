/*
 * Shows onboarding posters in a grid, with a tap selecting or unselecting an item through a
 * SelectionTracker. An item's position serves as both its stable id and its selection key, so
 * getItemId and the holder's ItemDetails agree. On each bind, a picked item's foreground wrapper
 * is shown. Each bind also sizes the poster: on tablets it is a 16:9 landscape in a third of 80%
 * of the width, on phones a 5:7 portrait in a third of the full width. That size goes into the
 * image URL requested from the service.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ImageTypeAgw;
import com.ixrerel.blu.android.retrofitagw.model.ContentAgw;
import com.ixrerel.blu.android.retrofitagw.model.Image;

import managers.SessionManager2;

import java.util.ArrayList;

/**
 * Adapter for the content onboarding poster picks, used with a SelectionTracker keyed by Long.
 */
public class ContentOnboardingAdapter extends ContentMenuAdapter {

    /**
     * setItems stores the caller's list itself rather than a copy.
     */
    private ArrayList<ContentAgw> items;
    private int focusPosition;

    private SelectionTracker<Long> selectionTracker;

    public ContentOnboardingAdapter() {
        items = new ArrayList<>();
        // SelectionTracker requires stable ids. Here the id is simply the position, so it stays
        // stable only while items are not reordered.
        setHasStableIds(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Here contentPadding is a fraction of the shorter screen side; PosterAdapter converts the
        // same value from dp instead. For example, 0.02 on a 1080 px side gives 21. If width
        // equals height, neither branch runs and the raw fraction is used.
        float intrinsicPaddingPx = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding));

        // Used only by the tablet branch, where posters fill 80% of the screen width.
        int tabletWidth = (int) (App.getInstance().getScreenWidth() * 0.8f);

        if (App.getInstance().getScreenWidth() > App.getInstance().getScreenHeight()) {
            // In landscape the height is the shorter side; for example, 0.02 of a 1200 px height
            // gives 24.
            intrinsicPaddingPx = (int) (App.getInstance().getScreenHeight() * intrinsicPaddingPx);
        }

        if (App.getInstance().getScreenWidth() < App.getInstance().getScreenHeight()) {
            intrinsicPaddingPx = (int) (App.getInstance().getScreenWidth() * intrinsicPaddingPx);
        }

        ContentAgw content = items.get(position);

        OnboardingViewHolder contentViewHolder = (OnboardingViewHolder)holder;

        if (selectionTracker != null) {
            // The selection key is the position as a long, which matches getItemId.
            contentViewHolder.itemView.setActivated(selectionTracker.isSelected((long) position));
        }

        // Without a tracker, the activated state left from a previous bind decides the wrapper's
        // visibility.
        if (contentViewHolder.itemView.isActivated()) {
            // The foreground wrapper shows only on picked posters.
            contentViewHolder.wrapper.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.wrapper.setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) contentViewHolder.poster.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) contentViewHolder.posterForeground.getLayoutParams();

        String url = null;
        int w2 = 0;
        int h2 = 0;
        int placeholderDrawable = 0;

        Image image;

        if (App.getInstance().isTablet()) {
            // Tablets limit the foreground's height and phones its width, each to 35% of the
            // available space.
            layoutParams3.matchConstraintPercentHeight = 0.35f;

            layoutParams2.dimensionRatio = "16 : 9";

            // For example, a 2000 px wide tablet gives tabletWidth 1600. (1600 - 32) / 3 - 21 =
            // 501, and 501 * 9 / 16 gives 281.
            w2 = (tabletWidth - App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16))) / 3 - (int) intrinsicPaddingPx;
            h2 = (int) (w2 * (9d / 16d));

            image = content.getImage(ImageTypeAgw.LANDSCAPE);
            placeholderDrawable = R.drawable.placeholder_content_landscape;

        } else {
            layoutParams3.matchConstraintPercentWidth = 0.35f;

            layoutParams2.dimensionRatio = "5 : 7";

            image = content.getImage(ImageTypeAgw.PORTRAIT);
            placeholderDrawable = R.drawable.placeholder_content_portrait;

            w2 = (App.getInstance().getScreenWidth() - App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16))) / 3 - (int) intrinsicPaddingPx;
            // With the same 32 as the tablet example, a 1080 px wide phone gives (1080 - 32) / 3 =
            // 349, minus 21 is 328. Then 328 * 7 / 5 = 459.2, which is cut to 459.
            h2 = (int) (w2 * 7d / 5d);
        }

        // With no image, nothing is loaded and the poster shows the placeholder.
        if (image != null) {

            // The requested size is the computed poster size, for example /100/328x459/ followed
            // by the image id.
            url = SessionManager2.getInstance().getConfig()
                    .getServiceImageUrl()
                    + String.format("/100/%sx%s/%s",
                    w2, h2,
                    image.getId());

            Glide.with(App.getInstance())
                    .load(url)
                    .placeholder(placeholderDrawable)
                    .into(contentViewHolder.poster);
        } else {
            // Clearing cancels a load still pending on a recycled holder, so an earlier item's
            // image cannot land on this poster.
            Glide.with(App.getInstance()).clear(contentViewHolder.poster);
            contentViewHolder.poster.setImageResource(placeholderDrawable);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_content_onboarding, parent, false);

        return new OnboardingViewHolder(view);
    }

    public void setItems(ArrayList<ContentAgw> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Matches the selection key used at bind and in getItemDetails.
        return position;
    }

    public static class OnboardingViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView poster;
        AppCompatImageView posterForeground;
        ConstraintLayout wrapper;

        OnboardingViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_content_onboarding_poster);
            posterForeground = itemView.findViewById(R.id.iv_content_onboarding_poster_foreground);
            wrapper = itemView.findViewById(R.id.cl_content_onboarding_poster_foreground_wrapper);
        }

        public ItemDetailsLookup.ItemDetails<Long> getItemDetails() {
            return new ItemDetailsLookup.ItemDetails<Long>() {
                @Override
                public int getPosition() {
                    return getAdapterPosition();
                }

                @Override
                public Long getSelectionKey() {
                    // With stable ids on, the holder's id is the one getItemId gave at bind, which
                    // is the position.
                    return getItemId();
                }

                @Override
                public boolean inSelectionHotspot(@NonNull MotionEvent e) {
                    // The whole item counts as a hotspot, so a single tap toggles selection
                    // without a long press first.
                    return true;
                }
            };
        }
    }

    public ArrayList<ContentAgw> getItems() {
        return items;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setSelectionTracker(SelectionTracker<Long> selectionTracker) {
        // The tracker is read only at bind, so items already on screen keep their state until
        // rebound.
        this.selectionTracker = selectionTracker;
    }
}
