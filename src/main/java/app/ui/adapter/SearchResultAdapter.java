/*
 * Shows search results as landscape posters with an options button and an optional badge. Each
 * poster is requested at the full screen width and a height taken from a configured ratio. The
 * badge comes from ContentCache's secondary content when that cache holds the same id, and
 * otherwise from the content itself. Coming-soon items always get a coming-soon label, unless the
 * item is SVOD and TVOD and the session user is allowed. Other items show their badge text under
 * the same rule, with no badge for two exclusive values.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Exclusive;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.core.ContentCache;
import app.ui.ContentInfoSheet;
import managers.SessionManager2;

public class SearchResultAdapter extends ContentMenuAdapter {

    private BaseActivity host;
    private ArrayList<Content> contents;

    public SearchResultAdapter(BaseActivity host, ArrayList<Content> contents) {
        this.host = host;
        // A null list becomes an empty one, so the adapter can bind with no results.
        this.contents = contents == null ? new ArrayList<>() : contents;
    }

    @Override
    public int getItemCount() {
        if (contents == null) return 0;

        return contents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchResultHolder searchHolder = ((SearchResultHolder) holder);
        int screenWid = host.getScreenWidth();
        // Height is the width times landscapePosterRatio, truncated to an int. For example, 1080
        // px × 0.5625 = 607.5, which becomes 607, so the request reads "/100/1080x607/<image>".
        int screenHei = (int) (screenWid * Float.parseFloat(App.getInstance().getString(R.string.landscapePosterRatio)));
        Glide.with(App.getInstance()).load(contents.get(position).getCDN() + String.format("/100/%sx%s/%s",
                screenWid,
                screenHei,
                contents.get(position).getImageLandscape()))
                .placeholder(R.drawable.placeholder_content_landscape)
                .into(searchHolder.poster);

        // Opens a ContentInfoSheet for this result with its add-to-list variant, tagged with the
        // sheet's simple class name.
        searchHolder.optionsButton.setOnClickListener(view -> {
            ContentInfoSheet.newInstanceWithAddToList(contents.get(position))
                    .show(host.getSupportFragmentManager(),
                            ContentInfoSheet.class.getSimpleName());
        });

        // Reports the position captured at bind time, unlike adapters that read the holder's
        // adapter position on tap.
        searchHolder.itemView.setOnClickListener((view) -> onItemClicked(position, view));

        // Cached secondary content wins over the result's own badge when its id is present in the
        // cache map.
        Content.Badge badge = ContentCache.getInstance()
                .getSecondaryContentById()
                .containsKey(contents.get(position).getId()) ?
                ContentCache.getInstance()
                        .getSecondaryContentById()
                        .get(contents.get(position).getId())
                        .getBadge() : contents.get(position).getBadge();

        if (contents.get(position).getViewType() != null &&
                contents.get(position).getViewType() == ViewType.COMING_SOON) {
            // The label is hidden only when all three hold: SVOD, TVOD and an allowed user.
            // Otherwise the coming-soon text is shown.
            searchHolder.badge.setVisibility(contents.get(position).isSVOD()
                    && contents.get(position).isTVOD() && SessionManager2
                    .getInstance()
                    .getUser()
                    .isAllowed() ? View.GONE : View.VISIBLE);
            searchHolder.badge.setText(App.getInstance().getString(R.string.coming_soon).toUpperCase());
        } else {
            searchHolder.badge.setVisibility(View.GONE);
            // Both exclusive checks return after hiding the badge. Listeners are already set by
            // this point, so only the badge is affected.
            if (contents.get(position).getExclusive() != null
                    && contents.get(position).getExclusive().equals(Exclusive.ONLYBLUTV.toString()))
                return;
            if (contents.get(position).getExclusive() != null
                    && contents.get(position).getExclusive().equals(Exclusive.YES.toString()))
                return;

            // A missing badge or empty text keeps the label hidden. Otherwise the same SVOD, TVOD
            // and allowed-user rule as coming-soon decides visibility.
            if (badge == null || TextUtils.isEmpty(badge.getText())) {
                searchHolder.badge.setVisibility(View.GONE);
            } else {
                searchHolder.badge.setVisibility(contents.get(position).isSVOD()
                        && contents.get(position).isTVOD() && SessionManager2
                        .getInstance()
                        .getUser()
                        .isAllowed() ? View.GONE : View.VISIBLE);
                searchHolder.badge.setText(badge.getText().toUpperCase());
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the poster's load so a recycled row cannot receive the previous result's image.
        Glide.with(((SearchResultHolder) holder).poster.getContext()).clear(((SearchResultHolder) holder).poster);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultHolder(LayoutInflater.from(host)
                .inflate(R.layout.item_search_item_result_container, parent, false));
    }

    private void onItemClicked(int position, View view) {
        if (getClickListener() != null) {
            getClickListener().onItemClick(position);
        }
    }


    private static class SearchResultHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        ImageView optionsButton;
        TextView badge;

        SearchResultHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_poster);
            optionsButton = itemView.findViewById(R.id.iv_options);
            badge = itemView.findViewById(R.id.tv_content_badge);
        }
    }
}
