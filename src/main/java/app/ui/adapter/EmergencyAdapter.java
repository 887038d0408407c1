/*
 * Renders an Emergency as one header row followed by one row per section. Each section row hosts a
 * nested RecyclerView driven by a new EmergencyContentAdapter. A selection in that nested list is
 * passed through handleContent to the EmergencyContentListener. The header's action button uses
 * the View.OnClickListener read at bind time, so both listeners should be set before rows are
 * bound or selected.
 */
package app.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Emergency;
import com.ixrerel.blu.android.retrofit.model.EmergencyContent;
import com.ixrerel.blu.android.retrofit.model.EmergencySection;

public class EmergencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every count and bind; its section list must be non-null because getItemCount calls
     * size on it.
     */
    private Emergency emergency;
    /**
     * Attached to the header button during bind; a listener set later reaches the button only
     * after the header is rebound, and null leaves the button without a handler.
     */
    private View.OnClickListener clickListener;
    /**
     * Called directly by handleContent with no null check, so it must be set before any nested
     * item can be selected.
     */
    private EmergencyContentListener listener;

    public interface EmergencyContentListener {
        void onContentSelected(EmergencyContent content);
    }

    public EmergencyAdapter(Emergency emergency) {
        this.emergency = emergency;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 0 is the header at position 0; type 1 is every section row.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                EmergencyHeaderViewHolder headerViewHolder = (EmergencyHeaderViewHolder) holder;
                headerViewHolder.title.setText(emergency.getTitle());
                headerViewHolder.description.setText(emergency.getDescription());

                headerViewHolder.actionButton.setOnClickListener(clickListener);
                break;
            case 1:
                // Position 0 is the header, so sections start at 1
                EmergencySection emergencySection = emergency.getSections().get(position - 1);

                EmergencySectionViewHolder sectionViewHolder = (EmergencySectionViewHolder) holder;
                sectionViewHolder.header.setText(emergencySection.getTitle());
                RecyclerView recyclerView = sectionViewHolder.sections;

                // A fresh nested adapter is built on each bind, so rebinding a recycled row
                // replaces the previous section's adapter and its listener. Images resolve against
                // the emergency's CDN base.
                EmergencyContentAdapter contentAdapter = new EmergencyContentAdapter(emergencySection.getContents());
                contentAdapter.setBaseUrl(emergency.getImageCdn());
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(contentAdapter);
                contentAdapter.setListener(content -> {
                    handleContent(content);
                });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_header, parent, false);
                return new EmergencyHeaderViewHolder(headerView);
            case 1:
                View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_section, parent, false);
                return new EmergencySectionViewHolder(sectionView);
        }
        // getItemViewType produces only 0 or 1, so this return is not reached for types from this
        // adapter.
        return null;
    }

    private void handleContent(EmergencyContent content) {
        listener.onContentSelected(content);
    }

    public void setListener(EmergencyContentListener listener) {
        this.listener = listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; with 3 sections the count is 4, and positions 1–3 map to
        // sections 0–2.
        return emergency.getSections().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    private static class EmergencySectionViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        RecyclerView sections;

        EmergencySectionViewHolder(@NonNull View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.tv_header);
            sections = itemView.findViewById(R.id.rv_sections);
            // Set once here; bind sets it again on each new nested adapter.
            sections.setHasFixedSize(true);
        }
    }

    private static class EmergencyHeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView errorIcon;
        TextView title, description;
        Button actionButton;

        EmergencyHeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            this.errorIcon = itemView.findViewById(R.id.iv_emergency_error);
            this.title = itemView.findViewById(R.id.tv_emergency_title);
            this.description = itemView.findViewById(R.id.tv_emergency_description);
            this.actionButton = itemView.findViewById(R.id.bt_emergency_action);

            // One TypedValue is reused for both lookups. The dimen entries must hold plain floats,
            // because getFloat reads them as ratios.
            TypedValue typedValue = new TypedValue();

            itemView.getContext().getResources().getValue(R.dimen.paymentContentImageWidth, typedValue, true);
            float widthRatio = typedValue.getFloat();
            itemView.getContext().getResources().getValue(R.dimen.paymentContentImageHeight, typedValue, true);
            float heightRatio = typedValue.getFloat();

            // Both sides scale from screen width. Example: 1080 wide with ratios 0.3 and 0.2 gives
            // a 324x216 icon.
            int width = (int) (App.getInstance().getScreenWidth() * widthRatio);
            int height = (int) (App.getInstance().getScreenWidth() * heightRatio);

            // The existing LayoutParams are changed in place; the new size applies when the
            // freshly inflated view is first laid out.
            ViewGroup.LayoutParams params = errorIcon.getLayoutParams();
            params.height = height;
            params.width = width;
        }
    }
}
