/*
 * Stand-in for Realm's RealmResults (Realm's native core does not load on a desktop JVM). Like
 * Realm's, it is live: each read runs its query again, so later writes show in it.
 */
package io.realm;

import java.util.AbstractList;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.matches().get(location);
    }

    @Override
    public int size() {
        return query.matches().size();
    }
}
