/*
 * Stand-in for androidx.recyclerview.selection.Selection (recyclerview-selection is not served by
 * Maven Central): a read-only view of the selected keys, in selection order.
 */
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    private final Set<K> keys;

    Selection(Set<K> keys) {
        this.keys = Collections.unmodifiableSet(keys);
    }

    public int size() {
        return keys.size();
    }

    @NonNull
    @Override
    public Iterator<K> iterator() {
        return keys.iterator();
    }
}
