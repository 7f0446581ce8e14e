/*
 * Stand-in for Realm's RealmList (Realm's native core does not load on a desktop JVM): a plain
 * list, which Gson fills like any other.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
