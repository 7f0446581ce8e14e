/*
 * Stores one challenge from the app-info response, keyed by challengeId, with its title,
 * description, icon, end date and video address. Every field except localVideoUrl is read-only
 * here; the sync sets localVideoUrl to the file name of the cached video.
 */
package com.valdano.cnsayin.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * One challenge from the app-info response; localVideoUrl names its video's cached copy in app
 * files.
 */
public class Challenge extends RealmObject {
    /**
     * The primary key lets copyToRealmOrUpdate replace a stored challenge that has the same id
     * instead of duplicating it.
     */
    @PrimaryKey
    private String challengeId;
    private String challengeTitle;
    private String challengeVideo;
    private String description;
    private String iconImage;
    private Date endDate;
    /**
     * Holds a bare file name such as dance-off.mp4, not a path; callers resolve it with
     * getFileStreamPath.
     */
    private String localVideoUrl;

    public String getChallengeId() {
        return challengeId;
    }

    public String getChallengeTitle() {
        return challengeTitle;
    }

    public String getChallengeVideo() {
        return challengeVideo;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImage() {
        return iconImage;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getLocalVideoUrl() {
        return localVideoUrl;
    }

    public void setLocalVideoUrl(String localVideoUrl) {
        this.localVideoUrl = localVideoUrl;
    }
}
