/*
 * Shows downloaded content as a row of circular, square-sized posters read from the app's download
 * folder, with one item highlighted as selected. The selection index is owned here: a tap that
 * changes it calls the inherited click listener first, then redraws the old and new rows so their
 * border colors swap. removeItem keeps the selection and the host screen in step, switching to the
 * empty view when the last item goes. Items are always read through getItems, so a list replaced
 * by setItems is used from the next bind on.
 */
package app.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.views.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import app.base.BaseActivity;
import app.download.DownloadHelper2;

public class OfflineStoryAdapter extends ContentMenuAdapter {
    /**
     * Activity supplying the screen dimensions, the layout inflater and the colors.
     */
    private BaseActivity context;
    private ArrayList<Content> items;
    private int selectedPosition;
    /**
     * emptyView and contentView belong to the host screen; removeItem swaps their visibility when
     * the list becomes empty.
     */
    private LinearLayout emptyView;
    private RelativeLayout contentView;

    public OfflineStoryAdapter(final BaseActivity context,
                               final ArrayList<Content> items,
                               final int selectedPosition,
                               final LinearLayout emptyView,
                               final RelativeLayout contentView) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.emptyView = emptyView;
        this.contentView = contentView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view =
                LayoutInflater.from(context).inflate(R.layout.item_offline_story, parent, false);

        return new OfflineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        bindItem((OfflineViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private void bindItem(final OfflineViewHolder holder, final int position) {
        // The card side is half the contentImageWidth factor times the shorter screen side. For
        // example, a factor of 0.4 and a portrait width of 1080 give 0.2 × 1080 = 216 pixels, used
        // for both width and height.
        final float offlineCardFactor =
                Float.parseFloat(App.getInstance().getString(R.string.contentImageWidth)) * 0.5f;
        final ViewGroup.LayoutParams cardParams = holder.poster.getLayoutParams();

        if (context.getScreenWidth() > context.getScreenHeight()) {
            cardParams.width = (int) (context.getScreenHeight() * offlineCardFactor);
            cardParams.height = cardParams.width;
        } else {
            cardParams.width = (int) (context.getScreenWidth() * offlineCardFactor);
            cardParams.height = cardParams.width;
        }

        // Episodes show their container image, and every other type shows its poster image; both
        // are read as local files from the images folder under the download directory.
        Uri imageUri;
        if ("Episode".equals(getItems().get(position).getContentType())) {
            imageUri =
                    Uri.fromFile(
                            new File(
                                    DownloadHelper2.getDownloadDir(App.getInstance()).getAbsolutePath()
                                            + "/images/"
                                            + getItems().get(position).getContainerImage()));
        } else {
            imageUri =
                    Uri.fromFile(
                            new File(
                                    DownloadHelper2.getDownloadDir(App.getInstance()).getAbsolutePath()
                                            + "/images/"
                                            + getItems().get(position).getPosterImage()));
        }

        // dontAnimate skips Glide's transition, so the image appears directly in the circular
        // view.
        Glide.with(App.getInstance())
                .load(imageUri)
                .placeholder(R.drawable.placeholder_square)
                .dontAnimate()
                .into(holder.poster);

        // Only the selected row gets the turquoise border; every other row is set back to white
        // because holders are reused.
        if (position == getSelectedPosition()) {
            holder.poster.setBorderColor(ContextCompat.getColor(context, R.color.turquoise_text_color));
        } else {
            holder.poster.setBorderColor(ContextCompat.getColor(context, R.color.whiteColor));
        }

        // The handler reads the holder's position at tap time, so it stays correct after items
        // move.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    private void onItemClick(final OfflineViewHolder holder, final View view) {
        // Ignores taps when there is no listener, when the holder is no longer bound, or when the
        // row is already selected.
        if (getClickListener() != null && holder.getAdapterPosition() != -1) {
            if (getSelectedPosition() != holder.getAdapterPosition()) {
                // The listener runs before the selection changes, so during the call
                // getSelectedPosition still returns the previous index.
                getClickListener().onItemClick(holder.getAdapterPosition());
                // Redrawing the old index first and the new one after makes the two borders swap.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(holder.getAdapterPosition());
                notifyItemChanged(getSelectedPosition());
            }
        }
    }

    public void setItems(final ArrayList<Content> items) {
        this.items = items;
    }

    public ArrayList<Content> getItems() {
        return items;
    }

    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class OfflineViewHolder extends RecyclerView.ViewHolder {
        CircleImageView poster;

        OfflineViewHolder(@NonNull final View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.civ_offline_story_item_poster);
        }
    }

    /**
     * Removes one item and moves the selection. A position at or past the end skips the removal
     * but still runs the selection step below. notifyItemRangeChanged rebinds the rows from the
     * removed index on, so their positions and borders refresh.
     */
    public void removeItem(final int position) {
        if (position < getItems().size()) {
            getItems().remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItems().size());
        }
        // With no items left, the content area is hidden and the empty view shown. Otherwise the
        // listener is told which item is now selected: the item before the removed index when the
        // stored selection is above 0 (removing index 3 selects 2), and index 0 in all other
        // cases.
        if (getItems().size() == 0) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (getSelectedPosition() > 0) {
            getClickListener().onItemClick(position - 1);
            setSelectedPosition(position - 1);
            notifyItemChanged(getSelectedPosition());
        } else {
            getClickListener().onItemClick(0);
            setSelectedPosition(0);
            notifyItemChanged(getSelectedPosition());
        }
    }
}
