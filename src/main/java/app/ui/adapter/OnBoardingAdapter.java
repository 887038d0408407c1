/*
 * Shows onboarding tabs as an icon, a title and a triangle marker, with exactly one tab
 * highlighted through each item's selected flag. A tap on another tab moves the flag, rebinds the
 * old and new rows, and reports the new position to the inherited click listener. selectedPosition
 * starts at 0, so item 0 is treated as the initially selected one.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.models.OnBoarding;

import java.util.ArrayList;

public class OnBoardingAdapter extends ContentMenuAdapter {

    private Context context;
    private ArrayList<OnBoarding> items;
    /**
     * Defaults to 0, so the first tap on another tab clears item 0's flag even if item 0 was never
     * flagged.
     */
    private int selectedPosition;

    public OnBoardingAdapter(Context context, ArrayList<OnBoarding> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OnBoardingHolder onBoardingHolder = (OnBoardingHolder) holder;
        OnBoarding item = items.get(position);
        // The selected icon and a visible triangle mark the active tab. INVISIBLE rather than GONE
        // keeps the row height the same for unselected tabs.
        if (item.isSelected()) {
            onBoardingHolder.icon.setBackgroundResource(item.getSelectedIcon());
            onBoardingHolder.triangle.setVisibility(View.VISIBLE);
        } else {
            onBoardingHolder.icon.setBackgroundResource(item.getUnselectedIcon());
            onBoardingHolder.triangle.setVisibility(View.INVISIBLE);
        }
        onBoardingHolder.title.setText(item.getIconTitle());
        onBoardingHolder.itemView.setOnClickListener(view -> {
            // Tapping the active tab does nothing and does not notify the listener.
            if (position == selectedPosition)
                return;
            // The new flag is set before the old one is cleared, and both rows are rebound before
            // selectedPosition advances. The clear and the second notify therefore still use the
            // old index.
            items.get(position).setSelected(true);
            items.get(selectedPosition).setSelected(false);
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            if (getClickListener() != null) {
                getClickListener().onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public OnBoardingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnBoardingHolder(LayoutInflater.from(context).inflate(R.layout.item_multiscreen_onboarding, parent, false));
    }

    private static class OnBoardingHolder extends RecyclerView.ViewHolder {
        ImageView icon, triangle;
        TextView title;
        private OnBoardingHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            triangle = itemView.findViewById(R.id.triangle);
            title = itemView.findViewById(R.id.icon_title);
        }
    }
}
