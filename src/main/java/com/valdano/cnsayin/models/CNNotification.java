package com.valdano.cnsayin.models;

import io.realm.RealmObject;

/**
 * A notification from the app-info response; the app keeps none of its fields.
 */
public class CNNotification extends RealmObject {
}
