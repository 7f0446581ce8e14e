/*
 * Stand-in for Realm's RealmObject (Realm's native core does not load on a desktop JVM). An
 * object becomes managed when the stand-in store keeps it, and deleteFromRealm removes it there.
 */
package io.realm;

public abstract class RealmObject {
    /** The store that keeps this object; null while unmanaged. Transient, so Gson skips it. */
    transient Realm.Store store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This method is only available for managed objects.");
        }
        store.remove(this);
    }
}
