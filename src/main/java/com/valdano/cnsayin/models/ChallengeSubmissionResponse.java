package com.valdano.cnsayin.models;

import io.realm.RealmObject;

/**
 * The answer to a submit call: the id the video and thumbnail are uploaded under.
 */
public class ChallengeSubmissionResponse extends RealmObject {
    /**
     * Has no setter, so it is filled only from the response body.
     */
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
