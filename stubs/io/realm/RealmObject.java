// Stand-in for Realm Java: an in-memory, process-wide object store (its native library runs on Android only); written for this project's build and tests.
package io.realm;

/** Base class of the objects kept in the store. */
public abstract class RealmObject {
}
