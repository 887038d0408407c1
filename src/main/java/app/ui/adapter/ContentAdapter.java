/*
 * Reuses PosterAdapter's poster grid for plain content lists. It exposes the list and click
 * setters under the names these screens call. After the normal bind, it can hide the badge view.
 */
package app.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.ArrayList;

import app.base.BaseActivity;

/**
 * Poster list of contents (recommendations after playback and similar lists). It is the poster
 * grid with the listener names these screens use, and it can hide the content badges.
 */
public class ContentAdapter extends PosterAdapter {

    private boolean hideBadges;

    public ContentAdapter(BaseActivity context, ArrayList<Content> contents) {
        super(context, contents, null);
    }

    public ArrayList<Content> getItems() {
        return getContents();
    }

    /**
     * With true, no badge ("coming soon", offers ...) is shown on the posters.
     */
    public void setHideBadges(boolean hideBadges) {
        this.hideBadges = hideBadges;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        setClickListener(itemClickListener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        setLongClickListener(itemLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the superclass has bound the item, so it overrides whatever badge visibility
        // was set there.
        if (hideBadges) {
            View badge = holder.itemView.findViewById(R.id.iv_content_badge);
            // A row layout without the badge view is left alone.
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }
        }
    }
}
