/*
 * Shows Content items as circular posters, with the item at selectedPosition at full opacity and
 * all other items dimmed. Each bind sizes the poster from the shorter screen side times resource
 * fractions, then requests an image of that size from the item's CDN through Glide. Taps go to the
 * click listener inherited from ContentMenuAdapter, and setSelectedPosition redraws the old and
 * new selections. computeItemWidth uses the same sizing so callers can get an item's full width
 * before any bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.ArrayList;

import app.base.BaseActivity;

public class LiveCollectionAdapter2
        extends ContentMenuAdapter {
    private BaseActivity displayContext;
    private ArrayList<Content> items;
    /**
     * Position drawn at full opacity; it starts with the value passed to the constructor.
     */
    private int selectedPosition;
    /**
     * Written on every bind and reused for the card radius and the image URL of that same bind.
     */
    private int imageWidth;

    public LiveCollectionAdapter2(BaseActivity baseActivity, ArrayList<Content> arrayList, int n) {
        this.displayContext = baseActivity;
        this.items = arrayList;
        this.selectedPosition = n;
    }

    private void bindPoster(CollectionItemViewHolder collectionItemViewHolder, int n) {
        // Uses the shorter screen side, e.g. a fraction of 0.3 scaled by 0.45 on a 1080 px side
        // gives (int)(0.135*1080) = 145 px, and a padding fraction of 0.01 gives
        // (int)(0.0045*1080*4) = 19 px on each side.
        float widthFraction = Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth));
        widthFraction *= 0.45f;
        float paddingFraction = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding));
        paddingFraction *= 0.45f;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collectionItemViewHolder.poster.getLayoutParams();
        if (this.displayContext.getScreenWidth() > this.displayContext.getScreenHeight()) {
            this.imageWidth = layoutParams.width = (int) (widthFraction * this.displayContext.getScreenHeight());
            collectionItemViewHolder.poster.setPadding((int) (paddingFraction * this.displayContext.getScreenHeight() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenHeight() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenHeight() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenHeight() * 4.0f));
        } else {
            this.imageWidth = layoutParams.width = (int) (widthFraction * this.displayContext.getScreenWidth());
            collectionItemViewHolder.poster.setPadding((int) (paddingFraction * this.displayContext.getScreenWidth() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenWidth() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenWidth() * 4.0f), (int) (paddingFraction * this.displayContext.getScreenWidth() * 4.0f));
        }
        // Half the width as the corner radius makes the card a circle when it is square, e.g. 72.5
        // for 145 px.
        collectionItemViewHolder.card.setRadius(this.imageWidth / 2.0f);
        // Compares with the holder's current adapter position rather than the bind argument.
        if (this.selectedPosition == collectionItemViewHolder.getAdapterPosition()) {
            collectionItemViewHolder.card.setAlpha(1.0f);
            collectionItemViewHolder.poster.setImageAlpha(255);
        } else {
            collectionItemViewHolder.card.setAlpha(0.5f);
            collectionItemViewHolder.poster.setImageAlpha(127);
        }
        // Requests a square image at the computed size, e.g. CDN + "/100/145x145/" + alternate
        // image.
        String string = this.getItems().get(n).getCDN() + String.format("/100/%sx%s/%s", this.imageWidth, this.imageWidth, this.getItems().get(n).getAlternateImage());
        Glide.with((Context) App.getInstance()).load(string).into(collectionItemViewHolder.poster);
        collectionItemViewHolder.poster.setOnClickListener(view -> {
            this.handleItemClick(collectionItemViewHolder, view);
        });
    }

    private void handleItemClick(CollectionItemViewHolder collectionItemViewHolder, View view) {
        // -1 is RecyclerView.NO_POSITION, so taps on a holder that is being removed or is not yet
        // laid out are ignored.
        if (this.getClickListener() != null && collectionItemViewHolder.getAdapterPosition() != -1) {
            this.getClickListener().onItemClick(collectionItemViewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int n) {
        this.bindPoster((CollectionItemViewHolder) viewHolder, n);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int n) {
        return new CollectionItemViewHolder(LayoutInflater.from((Context) this.displayContext).inflate(R.layout.item_collection_live, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // The list comes from the constructor and must not be null.
        return this.getItems().size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        CollectionItemViewHolder collectionItemViewHolder = (CollectionItemViewHolder) viewHolder;
        // Cancels any pending Glide load so that a late image does not land in a view that has
        // been reused for another item.
        Glide.with(collectionItemViewHolder.poster.getContext()).clear(collectionItemViewHolder.poster);
    }

    public ArrayList<Content> getItems() {
        return this.items;
    }

    public void setSelectedPosition(int n) {
        // Redraws the old row before the index changes and the new row after it; passing the
        // current position redraws the same row twice.
        this.notifyItemChanged(this.selectedPosition);
        this.selectedPosition = n;
        this.notifyItemChanged(n);
    }

    /**
     * Uses five padding units where a bind uses four per side, and truncates each term on its own,
     * e.g. 145 + (int)(0.0045*1080*5) = 145 + 24 = 169 px.
     */
    public int computeItemWidth() {
        float widthFraction = Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth));
        widthFraction *= 0.45f;
        float paddingFraction = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding));
        paddingFraction *= 0.45f;
        if (this.displayContext.getScreenWidth() > this.displayContext.getScreenHeight()) {
            return (int) (widthFraction * this.displayContext.getScreenHeight()) + (int) (paddingFraction * this.displayContext.getScreenHeight() * 5.0f);
        }
        return (int) (widthFraction * this.displayContext.getScreenWidth()) + (int) (paddingFraction * this.displayContext.getScreenWidth() * 5.0f);
    }

    private static class CollectionItemViewHolder
            extends RecyclerView.ViewHolder {
        CardView card;
        ImageView poster;

        CollectionItemViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.cv_live_collection_item_parent);
            this.poster = view.findViewById(R.id.iv_live_collection_item_poster);
        }
    }

}
