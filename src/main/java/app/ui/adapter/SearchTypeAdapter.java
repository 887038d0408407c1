/*
 * Lists plain text options, one per row, and reports the tapped row's current adapter position to
 * the click listener inherited from ContentMenuAdapter.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;

import java.util.ArrayList;

public class SearchTypeAdapter extends ContentMenuAdapter {
    private ArrayList<String> items;

    public SearchTypeAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchTypeHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchTypeHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_type_and_most_searched, parent, false));
    }

    private void bindItem(SearchTypeHolder holder, int position) {
        // Binding does nothing for a null or empty list, so the row keeps any old text.
        if (getItems() == null || getItems().isEmpty()) return;
        holder.title.setText(getItems().get(position));
        holder.title.setOnClickListener((view) -> {
            onItemClicked(holder, view);
        });
    }

    private void onItemClicked(SearchTypeHolder holder, View view) {
        // Taps are ignored while the holder's adapter position is -1, meaning the row is not
        // currently placed in the adapter.
        if (getClickListener() != null && holder.getAdapterPosition() != -1) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    public ArrayList<String> getItems() {
        return items;
    }

    private static class SearchTypeHolder extends RecyclerView.ViewHolder {
        TextView title;

        SearchTypeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_search_type_and_most_searched);
        }
    }
}
