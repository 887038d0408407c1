/*
 * Draws a row of season circles, each labelled with the season number of its first episode. One
 * position is marked selected and drawn with a different background. Tapping another season first
 * notifies the click listener, then moves the selection and rebinds both the old and new rows.
 * Circles are square, sized from the shorter screen side.
 */
package app.ui.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.views.SquareImageView;

import java.util.ArrayList;

import app.base.BaseActivity;

public class SeasonAdapter extends ContentMenuAdapter {

    private BaseActivity context;
    /**
     * Each inner list is one season's episodes; bindSeason reads element 0, so every inner list
     * needs at least one entry.
     */
    private ArrayList<ArrayList<Content>> seasons;
    /**
     * Set by the constructor and changed only in onSeasonClick; it drives which row gets the
     * selected background.
     */
    private int selectedPosition;

    public SeasonAdapter(BaseActivity context, ArrayList<ArrayList<Content>> seasons, int selectedPosition) {
        this.context = context;
        this.seasons = seasons;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_series_season, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSeason((SeasonViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return getSeasons().size();
    }

    private ArrayList<ArrayList<Content>> getSeasons() {
        return this.seasons;
    }

    private void bindSeason(SeasonViewHolder holder, int position) {

        // Example: a ratio of 0.1 on a 1080x1920 portrait screen gives a 108-pixel square.
        float channelSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListSideSize));

        FrameLayout.LayoutParams params;

        if (this.context.getScreenWidth() > this.context.getScreenHeight()) {
            params = new FrameLayout.LayoutParams((int) (this.context.getScreenHeight() * channelSize), (int) (this.context.getScreenHeight() * channelSize), Gravity.CENTER);
        } else {
            params = new FrameLayout.LayoutParams((int) (this.context.getScreenWidth() * channelSize), (int) (this.context.getScreenWidth() * channelSize), Gravity.CENTER);
        }

        // The circle and the number share one centred params instance, so the number is centred
        // over the circle at the same size.
        holder.circle.setLayoutParams(params);
        holder.seasonNumber.setLayoutParams(params);
        holder.circle.setTag(position);

        holder.seasonNumber.setText(String.valueOf(getSeasons().get(position).get(0).getSeasonNumber()));

        if (position == this.selectedPosition) {
            holder.circle.setBackgroundResource(R.drawable.season_item_selected);
        } else {
            holder.circle.setBackgroundResource(R.drawable.season_item_unselected);
        }

        holder.itemView.setOnClickListener(view -> this.onSeasonClick(holder, view));
    }

    private void onSeasonClick(SeasonViewHolder holder, View view) {
        // Taps on the already selected season are ignored. The listener hears of the new season
        // before the selection state changes.
        if (getClickListener() != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && this.selectedPosition != holder.getAdapterPosition()) {
            getClickListener().onItemClick(holder.getAdapterPosition());

            // The old row is notified before the field changes so it redraws unselected; the new
            // row is notified after, so it redraws selected.
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(this.selectedPosition);
        }
    }

    private static class SeasonViewHolder extends RecyclerView.ViewHolder {

        TextView seasonNumber;
        SquareImageView circle;

        SeasonViewHolder(View itemView) {
            super(itemView);
            seasonNumber = itemView.findViewById(R.id.tv_item_series_season_number);
            circle = itemView.findViewById(R.id.iv_item_series_season_circle);
        }
    }
}
