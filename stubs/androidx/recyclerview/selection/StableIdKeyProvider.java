/*
 * Stand-in for androidx.recyclerview.selection.StableIdKeyProvider (recyclerview-selection is not
 * served by Maven Central): the adapter's stable item ids are the keys.
 */
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The library only knows keys of items attached to the RecyclerView. This stub scans every adapter
 * position instead.
 */
public final class StableIdKeyProvider extends ItemKeyProvider<Long> {
    private final RecyclerView recyclerView;

    public StableIdKeyProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public Long getKey(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return adapter.getItemId(position);
    }

    @Override
    public int getPosition(Long key) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && key != null) {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                if (adapter.getItemId(position) == key) {
                    return position;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
