/*
 * Stand-in for androidx.recyclerview.selection.StorageStrategy (recyclerview-selection is not
 * served by Maven Central): how a selection is written to and read from saved instance state.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Only the long strategy exists in this stub; the library also offers string and parcelable
 * storage.
 */
public abstract class StorageStrategy<K> {

    abstract void save(@NonNull String key, @NonNull Set<K> selection, @NonNull Bundle state);

    /** The saved selection, or null when state holds none under key. */
    abstract Set<K> restore(@NonNull String key, @NonNull Bundle state);

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @Override
            void save(@NonNull String key, @NonNull Set<Long> selection, @NonNull Bundle state) {
                long[] values = new long[selection.size()];
                int i = 0;
                for (Long value : selection) {
                    values[i++] = value;
                }
                state.putLongArray(key, values);
            }

            @Override
            Set<Long> restore(@NonNull String key, @NonNull Bundle state) {
                long[] values = state.getLongArray(key);
                if (values == null) {
                    return null;
                }
                Set<Long> selection = new LinkedHashSet<>();
                for (long value : values) {
                    selection.add(value);
                }
                return selection;
            }
        };
    }
}
