/*
 * Stand-in for Realm (its native core does not load on a desktop JVM). One in-memory store per
 * application that called init: objects kept per class, in the order first stored, keyed by
 * their @PrimaryKey field. Stored objects are managed, so changes made to them later are kept.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context initialisedFor;
    private static Store defaultStore;

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** A new application starts with an empty store; the same one keeps what it stored. */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (application != initialisedFor) {
            initialisedFor = application;
            defaultStore = new Store();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance.");
        }
        return new Realm(defaultStore);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        }
        inTransaction = false;
    }

    /** Ends this instance; the store and what other instances read from it stay. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    /** Stores the object, replacing any stored one of its class with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        // Stores and returns the argument itself; Realm returns a managed copy, so later changes
        // to the argument are not saved there.
        store.put(object);
        return object;
    }

    /** The field of that name in the class or its superclasses, made readable. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static final class Store {
        private final Map<Class<?>, Map<Object, RealmObject>> objects = new HashMap<>();

        synchronized void put(RealmObject object) {
            Map<Object, RealmObject> byKey = objects.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>());
            Object key = primaryKey(object);
            if (key == null) {
                throw new IllegalArgumentException("Primary key value must not be null: " + object.getClass().getSimpleName());
            }
            RealmObject previous = byKey.put(key, object);
            if (previous != null && previous != object) {
                previous.store = null;
            }
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            Map<Object, RealmObject> byKey = objects.get(object.getClass());
            if (byKey != null) {
                byKey.values().remove(object);
            }
            object.store = null;
        }

        synchronized List<RealmObject> objects(Class<?> clazz) {
            Map<Object, RealmObject> byKey = objects.get(clazz);
            return byKey == null ? new ArrayList<RealmObject>() : new ArrayList<>(byKey.values());
        }

        private static Object primaryKey(RealmObject object) {
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        try {
                            field.setAccessible(true);
                            return field.get(object);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
    }
}
