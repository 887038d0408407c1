/*
 * Stand-in for androidx.recyclerview.selection.SelectionTracker (recyclerview-selection is not
 * served by Maven Central). A small working tracker: a single tap on an item whose details say the
 * tap is in its selection hotspot toggles that item's key, when the predicate allows it; the item
 * is rebound (notifyItemChanged) and the observers are told. The selection survives saved instance
 * state through the storage strategy. No long-press or drag (band) selection.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectionTracker<K> {
    private static final String STATE_KEY_PREFIX = "androidx.recyclerview.selection:";

    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Set<K> selected = new LinkedHashSet<>();
    private final Selection<K> selection = new Selection<>(selected);
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    private SelectionTracker(Builder<K> builder) {
        this.selectionId = builder.selectionId;
        this.recyclerView = builder.recyclerView;
        this.keyProvider = builder.keyProvider;
        this.detailsLookup = builder.detailsLookup;
        this.storage = builder.storage;
        this.predicate = builder.predicate;
        attachTapHandler();
    }

    public boolean isSelected(@Nullable K key) {
        return key != null && selected.contains(key);
    }

    /** A live, read-only view of the selected keys. */
    @NonNull
    public Selection<K> getSelection() {
        return selection;
    }

    public void addObserver(@NonNull SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        storage.save(STATE_KEY_PREFIX + selectionId, selected, state);
    }

    /** Replaces the selection with the saved one, if state holds one for this tracker. */
    public void onRestoreInstanceState(@Nullable Bundle state) {
        if (state == null) {
            return;
        }
        Set<K> restored = storage.restore(STATE_KEY_PREFIX + selectionId, state);
        if (restored == null) {
            return;
        }
        for (K key : new ArrayList<>(selected)) {
            if (!restored.contains(key)) {
                setState(key, false, keyProvider.getPosition(key));
            }
        }
        for (K key : restored) {
            if (!selected.contains(key)) {
                setState(key, true, keyProvider.getPosition(key));
            }
        }
        notifySelectionChanged();
    }

    private void attachTapHandler() {
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return onTap(e);
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    private boolean onTap(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        // With a selection already present, the library toggles a tapped item anywhere inside it,
        // not only in its hotspot. This stub always requires the hotspot.
        if (details == null || !details.inSelectionHotspot(e)) {
            return false;
        }
        K key = details.getSelectionKey();
        int position = details.getPosition();
        if (key == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        boolean next = !selected.contains(key);
        if (!predicate.canSetStateForKey(key, next) || !predicate.canSetStateAtPosition(position, next)) {
            return false;
        }
        if (next && !predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selected)) {
                setState(other, false, keyProvider.getPosition(other));
            }
        }
        setState(key, next, position);
        notifySelectionChanged();
        return true;
    }

    private void setState(K key, boolean select, int position) {
        if (select) {
            selected.add(key);
        } else {
            selected.remove(key);
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            // The library passes SelectionTracker.SELECTION_CHANGED_MARKER as a payload here. This
            // stub sends no payload, so the item gets a full rebind.
            adapter.notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onItemStateChanged(key, select);
        }
    }

    private void notifySelectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /** Decides whether a key or position may change to the next state. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    /** Told about each item that changes state, then once about the whole change. */
    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider,
                       @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
