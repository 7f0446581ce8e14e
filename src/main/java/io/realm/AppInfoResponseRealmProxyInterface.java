/*
 * Declares paired get and set accessors for two RealmList fields, one holding Challenge objects
 * and one holding CNNotification objects.
 */
package io.realm;

import com.valdano.cnsayin.models.CNNotification;
import com.valdano.cnsayin.models.Challenge;

public interface AppInfoResponseRealmProxyInterface {
    public RealmList<Challenge> realmGet$challenges();
    public void realmSet$challenges(RealmList<Challenge> value);
    public RealmList<CNNotification> realmGet$notifications();
    public void realmSet$notifications(RealmList<CNNotification> value);
}
