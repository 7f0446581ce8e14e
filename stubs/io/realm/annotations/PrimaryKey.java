/*
 * Stand-in for Realm's @PrimaryKey annotation (Realm's native core does not load on a desktop
 * JVM). The stand-in store keys each object by the field that carries it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
