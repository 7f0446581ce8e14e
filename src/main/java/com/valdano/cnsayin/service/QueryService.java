/*
 * Looks up stored Realm objects by one field on the default Realm instance and returns the first
 * match, or null when nothing matches; the returned objects stay tied to that Realm instance.
 */
package com.valdano.cnsayin.service;

import android.content.Context;

import com.valdano.cnsayin.models.Challenge;
import com.valdano.cnsayin.models.ChallengeSubmission;

import io.realm.Realm;

public class QueryService {

    public Challenge getChallengeForId(String id, Context context) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Challenge.class).equalTo("challengeId", id).findFirst();
    }

    public ChallengeSubmission getChallengeSubmissionFromFileName(String fileName, Context context) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(ChallengeSubmission.class).equalTo("fileName", fileName).findFirst();
    }
}
