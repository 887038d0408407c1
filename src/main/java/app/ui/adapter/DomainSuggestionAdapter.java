/*
 * Offers email address completions: each row joins the typed local part, "@" and one domain from a
 * string-array resource. The constructor and setDomain both cut the input at its first "@". Rows
 * are filled only while that local part is non-empty. Taps report the adapter position, and
 * formatSuggestion rebuilds the same text for that position.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DomainSuggestionAdapter extends ContentMenuAdapter {

    private ArrayList<String> suggestions;
    private String domain;

    public DomainSuggestionAdapter(Context context, @NonNull String domain) {

        // Keep only the part before "@"
        if (domain.length() > 1
                && domain.contains("@"))
            this.domain = domain.substring(0, domain.indexOf("@"));
        else
            this.domain = domain;

        // One row per array entry, copied into a mutable list.
        this.suggestions = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.domain_texts)));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DomainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_domain_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        this.bindSuggestion((DomainViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return getSuggestions().size();
    }

    private void bindSuggestion(DomainViewHolder holder, int position) {
        // With an empty local part the row is neither filled nor given a click handler, so it
        // keeps whatever text it already held.
        if (getSuggestions() != null
                && !getSuggestions().isEmpty()
                && !TextUtils.isEmpty(domain)) {
            holder.text.setText(formatSuggestion(position));
            holder.text.setOnClickListener(view -> this.onSuggestionClick(holder, view));
        }
    }

    private void onSuggestionClick(DomainViewHolder holder, View view) {
        if (getClickListener() != null
                && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            getClickListener().onItemClick(holder.getAdapterPosition());
        }
    }

    /**
     * Does not notify the adapter; visible rows show the new local part only after the caller
     * triggers a rebind.
     */
    public void setDomain(@NonNull String domain) {

        if (domain.length() > 1
                && domain.contains("@"))
            this.domain = domain.substring(0, domain.indexOf("@"));
        else
            this.domain = domain;
    }

    public String formatSuggestion(int position) {
        return String.format("%s@%s", this.domain, getSuggestions().get(position));
    }

    public ArrayList<String> getSuggestions() {
        return this.suggestions;
    }

    public String getDomain() {
        return this.domain;
    }

    private static class DomainViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        DomainViewHolder(View itemView) {
            super(itemView);
            this.text = itemView.findViewById(R.id.tv_item_domain_suggestion);
        }
    }
}
