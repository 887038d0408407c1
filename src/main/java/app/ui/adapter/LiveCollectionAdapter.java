/*
 * Lays out live-collection posters whose size depends on the host screen's orientation, then loads
 * each one from its content's CDN at exactly that size. In landscape, posters are square with a
 * side that is a fixed fraction of the screen height. In portrait, the usable screen width is
 * split into equal columns and posters are square at that column width. Taps report the holder's
 * current position to the click listener inherited from ContentMenuAdapter. Recycled rows have
 * their Glide load cleared.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.utils.RetryPolicy;

import java.util.ArrayList;

import app.base.BaseActivity;

import app.util.DensityHelper;

public class LiveCollectionAdapter extends ContentMenuAdapter {

    private ArrayList<Content> contents;
    /**
     * Rewritten on every bind and read straight after by the image URL, so each bind's values only
     * matter within that call.
     */
    private int itemWidth;
    private int itemHeight;
    private BaseActivity screen;

    public LiveCollectionAdapter(BaseActivity screen, ArrayList<Content> contents) {
        this.screen = screen;
        this.contents = contents;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPoster((PosterHolder) holder, position);
    }

    private void bindPoster(PosterHolder holder, int position) {
        // The string resources are parsed as floats, so they must hold plain decimal numbers or
        // the bind throws NumberFormatException.
        float ratioContentImageWidth = Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth));
        float contentPadding = Float.parseFloat(
                App.getInstance().getLocalizedContext().getString(R.string.contentPadding));

        // Converts the same contentPadding value from dp to pixels. This value is used only in the
        // portrait width calculation, while setPadding uses contentPadding as a fraction of the
        // screen size.
        int padding = (int) DensityHelper.getInstance()
                .dpToPx(Float.parseFloat(App.getInstance()
                        .getLocalizedContext()
                        .getString(R.string.contentPadding)));

        ViewGroup.LayoutParams layoutParams = holder.poster.getLayoutParams();

        // Width greater than height is treated as landscape; a square screen takes the portrait
        // branch.
        if (screen.getScreenWidth() > screen.getScreenHeight()) {
            // Both sides come from the screen height, so the poster is square. For example, a
            // ratio of 0.25 on a 1080 px tall screen gives 270x270.
            itemWidth = (int) (screen.getScreenHeight() * ratioContentImageWidth);
            ((FrameLayout.LayoutParams) layoutParams).width = itemWidth;
            itemHeight = (int) ((screen.getScreenHeight()) * (ratioContentImageWidth));
            ((FrameLayout.LayoutParams) layoutParams).height = itemHeight;
            holder.poster.setPadding(
                    (int) (contentPadding * 4.0f * screen.getScreenHeight()),
                    (int) (contentPadding * 4.0f * screen.getScreenHeight()),
                    (int) (contentPadding * 4.0f * screen.getScreenHeight()),
                    (int) (contentPadding * 4.0f * screen.getScreenHeight())
            );
        } else {
            // portrait mode width will fit to screen width
            itemWidth = ((App.getInstance()
                    .getScreenWidth() - App.getInstance()
                    .toPixels(App.getInstance()
                            .getDimen(R.dimen.margin16)))) / RetryPolicy.maxRetries - padding;
            ((FrameLayout.LayoutParams) layoutParams).width = itemWidth;
            // In portrait, the width is computed just above as screen width minus margin16 in
            // pixels, divided by RetryPolicy.maxRetries, minus the pixel padding. Integer division
            // truncates, and the height copies that width.
            itemHeight = itemWidth;

            // Portrait padding scales with screen width at twice contentPadding, while landscape
            // uses four times contentPadding against screen height.
            holder.poster.setPadding(
                    (int) (contentPadding * 2.0f * screen.getScreenWidth()),
                    (int) (contentPadding * 2.0f * screen.getScreenWidth()),
                    (int) (contentPadding * 2.0f * screen.getScreenWidth()),
                    (int) (contentPadding * 2.0f * screen.getScreenWidth())
            );
        }

        // The URL carries the size computed for the current orientation; in portrait the image
        // is requested square at itemWidth.
        Glide.with(App.getInstance()).load(getContents()
                        .get(position).getCDN() + String.format("/100/%sx%s/%s",
                itemWidth,
                itemHeight,
                getContents().get(position).getAlternateImage()
        )).into(holder.poster);

        // The listener reads the holder's adapter position at tap time rather than the bound
        // position, so it stays correct after rows are inserted or removed.
        holder.poster.setOnClickListener(v -> onPosterClicked(holder, v));
    }

    private void onPosterClicked(PosterHolder holder, View view) {
        // Skips taps while the holder has no adapter position, which is reported as -1.
        if (getClickListener() != null && holder.getAdapterPosition() != -1) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing cancels any pending request for this view, so a slow load cannot land on the
        // poster once it is reused for another row.
        Glide.with(((PosterHolder) holder).poster.getContext()).clear(((PosterHolder) holder).poster);
    }


    @Override
    public int getItemCount() {
        return getContents().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PosterHolder(LayoutInflater
                .from(screen)
                .inflate(R.layout.item_collection_live, parent, false));
    }

    public ArrayList<Content> getContents() {
        return contents;
    }

    private static class PosterHolder extends RecyclerView.ViewHolder {

        ImageView poster;

        PosterHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_live_collection_item_poster);

        }
    }
}
