/*
 * Stand-in for Realm's RealmQuery (Realm's native core does not load on a desktop JVM): equality
 * conditions on String fields, read through reflection, all of which must hold.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final Map<Field, String> conditions = new LinkedHashMap<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // No field type check: a non-String field just never matches, where Realm throws.
        conditions.put(Realm.field(clazz, fieldName), value);
        return this;
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The objects that meet every condition now, in the order they were first stored. */
    List<E> matches() {
        List<E> result = new ArrayList<>();
        for (Object object : store.objects(clazz)) {
            if (meetsConditions(object)) {
                result.add(clazz.cast(object));
            }
        }
        return result;
    }

    private boolean meetsConditions(Object object) {
        try {
            for (Map.Entry<Field, String> condition : conditions.entrySet()) {
                if (!Objects.equals(condition.getKey().get(object), condition.getValue())) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
