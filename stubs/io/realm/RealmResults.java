// Stand-in for Realm Java: an in-memory, process-wide object store (its native library runs on Android only); written for this project's build and tests.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** The matches of a query, as a read-only list. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
