/*
 * Lists trailers as landscape images with a title, using an image URL built from the session
 * config's service image base and the screen size. Tapping the play icon launches that trailer
 * through Content.contentLauncher with the hosting activity. A null list becomes empty, and
 * recycled rows have their Glide request cleared.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.ArrayList;

import app.base.BaseActivity;
import managers.SessionManager2;

public class TrailerAdapter extends ContentMenuAdapter {

    private ArrayList<Content> trailers;
    private BaseActivity context;

    public TrailerAdapter(BaseActivity context, ArrayList<Content> trailers) {
        this.context = context;
        // Replacing null with an empty list lets getItemCount return 0 instead of failing.
        this.trailers = trailers != null ? trailers : new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrailerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_trailer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTrailer((TrailerViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        TrailerViewHolder trailerHolder = (TrailerViewHolder) holder;
        // Stops a pending load so a reused row cannot show the previous trailer's image.
        Glide.with(trailerHolder.image.getContext()).clear(trailerHolder.image);
    }

    @Override
    public int getItemCount() {
        return this.trailers.size();
    }

    private void bindTrailer(TrailerViewHolder holder, int position) {
        int width = this.context.getScreenWidth();
        // The height is the full screen width times the ratio. Example: 1080 × 0.5625 = 607.5,
        // which truncates to 607.
        int height = (int) (width * Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio)));

        // The size goes into the URL path, e.g. base + "/100/1080x607/" + landscape image name.
        Glide.with(App.getInstance())
                .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", width, height, this.trailers.get(position).getImageLandscape()))
                .placeholder(R.drawable.placeholder_content_landscape)
                .into(holder.image);

        holder.title.setText(this.trailers.get(position).getTrailerTitle());
        // Only the play icon is clickable. It captures the position given to this bind, so the tap
        // launches whichever trailer is at that index in the list.
        holder.playIcon.setOnClickListener(view -> onTrailerClick(position, view));
    }

    private void onTrailerClick(int position, View view) {
        // Passes the activity plus fixed false and null arguments; any navigation is handled
        // inside contentLauncher.
        this.trailers.get(position).contentLauncher(this.context, false, false, false, null, null, null);
    }

    private static class TrailerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        AppCompatImageView playIcon;

        TrailerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_item_trailer_image);
            this.title = itemView.findViewById(R.id.tv_item_trailer_title);
            this.playIcon = itemView.findViewById(R.id.iv_item_trailer_play_icon);
        }
    }
}
