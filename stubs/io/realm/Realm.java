// Stand-in for Realm Java: an in-memory, process-wide object store (its native library runs on Android only); written for this project's build and tests.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store for the whole process, a list of objects per class. Writes happen inside a
 * transaction on a private copy, which commit publishes and cancel drops; one transaction at a
 * time. Readers see the last committed state, the writer also sees its own changes.
 */
public final class Realm {
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    /** Never changed once published; a commit replaces it whole. */
    private static volatile Map<Class<?>, List<RealmObject>> committed = new HashMap<>();

    /** This instance's open transaction, or null. */
    private Map<Class<?>, List<RealmObject>> working;

    private Realm() {
    }

    /** Nothing to set up: the store lives in memory. */
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        Map<Class<?>, List<RealmObject>> data = working != null ? working : committed;
        List<E> objects = (List<E>) data.getOrDefault(clazz, new ArrayList<>());
        return new RealmQuery<>(clazz, objects);
    }

    public void beginTransaction() {
        if (working != null) {
            throw new IllegalStateException("A transaction is already open on this Realm.");
        }
        WRITE_LOCK.lock();
        working = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : committed.entrySet()) {
            working.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    public void commitTransaction() {
        requireTransaction();
        committed = working;
        working = null;
        WRITE_LOCK.unlock();
    }

    public void cancelTransaction() {
        requireTransaction();
        working = null;
        WRITE_LOCK.unlock();
    }

    /** Removes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        requireTransaction();
        working.remove(clazz);
    }

    /** Stores the object itself and returns it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        requireTransaction();
        working.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        return object;
    }

    /** Drops a transaction left open. */
    public void close() {
        if (working != null) {
            cancelTransaction();
        }
    }

    private void requireTransaction() {
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done inside a transaction.");
        }
    }
}
