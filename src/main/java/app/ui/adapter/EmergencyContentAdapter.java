/*
 * Fills a RecyclerView list of emergency content items, each row showing a server-sized poster, a
 * title, a subtitle and a play icon that reports the chosen item. Two size ratios are parsed from
 * string resources once at construction. The image base URL and the selection listener arrive
 * later through setters, so both must be set before rows are bound or tapped. Poster loading waits
 * for a one-shot global layout callback per bound row, because the image request encodes the
 * poster's pixel size, which is only known after measuring.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.EmergencyContent;

import java.util.List;

public class EmergencyContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EmergencyContent> items;
    /**
     * Prefix for every poster URL, supplied through setBaseUrl and read only when a poster
     * finishes layout.
     */
    private String baseUrl;

    // CHECKSTYLE:OFF
    private final float episodeIconRatio;
    private final float galleryImageRatio;
    /**
     * Receives the tapped item; it is set through setListener and called without a null check, so
     * it must be assigned before a play icon can be tapped.
     */
    private EmergencyAdapter.EmergencyContentListener listener;
    // CHECKSTYLE:ON

    public EmergencyContentAdapter(final List<EmergencyContent> items) {
        this.items = items;

        // Both ratios come from string resources parsed as floats; a resource that is not a valid
        // number makes Float.parseFloat throw NumberFormatException, so construction fails.
        episodeIconRatio =
                Float.parseFloat(App.getInstance().getString(R.string.episodeIconRatio));
        galleryImageRatio =
                Float.parseFloat(App.getInstance().getString(R.string.galleryImageRatio));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final EmergencyContent item = items.get(position);
        final EmergencyViewHolder viewHolder = (EmergencyViewHolder) holder;

        // The poster has no size yet while binding, so loading and sizing wait for a layout pass;
        // each bind adds a new listener to the poster's tree observer.
        viewHolder
                .poster
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // An adapter position of -1 means the holder is no longer bound to
                                // an item, so the callback does nothing and stays registered for a
                                // later pass.
                                if (viewHolder.getAdapterPosition() != -1) {
                                    // Layout passes that run before the poster is measured report
                                    // width 0; the callback keeps waiting until a positive width
                                    // appears.
                                    if (viewHolder.poster.getMeasuredWidth() > 0) {
                                        final int imageWith = viewHolder.poster.getMeasuredWidth();
                                        // Height follows the measured width; for example, width
                                        // 600 with a ratio of 0.5 gives 300 pixels, and the cast
                                        // truncates any fraction.
                                        final int imageHeight = (int) (imageWith * galleryImageRatio);

                                        // The URL takes the form baseUrl/100/WIDTHxHEIGHT/mediaId,
                                        // using the poster's laid-out width and height. It looks
                                        // the item up by the holder's current position rather than
                                        // using the item captured at bind time.
                                        final String url =
                                                baseUrl
                                                        + "/100/"
                                                        + String.format(
                                                        "%sx%s/%s",
                                                        viewHolder.poster.getWidth(),
                                                        viewHolder.poster.getHeight(),
                                                        items.get(holder.getAdapterPosition()).getMediaId());

                                        Glide.with(App.getInstance())
                                                .load(url)
                                                .placeholder(R.drawable.placeholder_content_gallery)
                                                .into(viewHolder.poster);

                                        // The foreground overlay gets the poster's computed size
                                        // so both cover the same area.
                                        viewHolder.posterForeground.getLayoutParams().width = imageWith;
                                        viewHolder.posterForeground.getLayoutParams().height = imageHeight;

                                        // The play icon is square, with its side a fraction of the
                                        // image height; height 300 with a ratio of 0.2 gives 60
                                        // pixels.
                                        viewHolder.playIcon.getLayoutParams().width =
                                                viewHolder.playIcon.getLayoutParams().height =
                                                        (int) (imageHeight * episodeIconRatio);
                                        // Removing the listener here makes loading and sizing run
                                        // once per bind instead of on every later layout pass.
                                        viewHolder
                                                .poster
                                                .getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    }
                                }
                            }
                        });

        // The click passes the item captured at bind time, not the item at the holder's current
        // position.
        viewHolder.playIcon.setOnClickListener(view -> onContentClick(item, view));

        viewHolder.title.setText(item.getTitle());
        viewHolder.subtitle.setText(item.getSubTitle());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                      final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_emergency_section_content,
                parent,
                false
        );
        return new EmergencyViewHolder(view);
    }

    private void onContentClick(final EmergencyContent item, final View view) {
        listener.onContentSelected(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setListener(final EmergencyAdapter.EmergencyContentListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views once per inflated layout so binding does not search the view
     * tree again.
     */
    private static class EmergencyViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        ImageView posterForeground;
        ImageView playIcon;
        TextView title;
        TextView subtitle;

        EmergencyViewHolder(@NonNull final View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.iv_content);
            posterForeground = itemView.findViewById(R.id.iv_content_foreground);
            playIcon = itemView.findViewById(R.id.iv_play_icon);
            title = itemView.findViewById(R.id.tv_content_title);
            subtitle = itemView.findViewById(R.id.tv_content_subtitle);
        }
    }
}
