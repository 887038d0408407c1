/*
 * Stand-in for androidx.recyclerview.selection.ItemKeyProvider (recyclerview-selection is not
 * served by Maven Central): maps adapter positions to selection keys and back.
 */
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

/**
 * Unlike the library's ItemKeyProvider, whose constructor takes a scope, this stub has no scope at
 * all.
 */
public abstract class ItemKeyProvider<K> {
    @Nullable
    public abstract K getKey(int position);

    /** RecyclerView.NO_POSITION when the key has no position. */
    public abstract int getPosition(K key);
}
