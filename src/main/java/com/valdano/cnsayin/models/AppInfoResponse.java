/*
 * Holds the two lists the app-info call returns, challenges and notifications, each read and
 * written through its realmGet$ and realmSet$ accessor. MainActivity's sync reads only the
 * challenges list and stores each challenge from it on its own.
 */
package com.valdano.cnsayin.models;

import io.realm.AppInfoResponseRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The app-info response: the current challenges and notifications.
 */
public class AppInfoResponse extends RealmObject implements AppInfoResponseRealmProxyInterface {
    private RealmList<Challenge> challenges;
    private RealmList<CNNotification> notifications;

    public RealmList<Challenge> realmGet$challenges() {
        return challenges;
    }

    public void realmSet$challenges(RealmList<Challenge> value) {
        challenges = value;
    }

    public RealmList<CNNotification> realmGet$notifications() {
        return notifications;
    }

    public void realmSet$notifications(RealmList<CNNotification> value) {
        notifications = value;
    }
}
