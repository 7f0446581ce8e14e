/*
 * Stores one recorded answer to a challenge: which challenge it answers, two pairs of names, the
 * email address the release was agreed with, and whether it has been submitted. Every field has a
 * plain getter and setter. A submission already stored in Realm can only be changed inside a Realm
 * transaction, as LegalReleaseFragment does when it sets the email address.
 */
package com.valdano.cnsayin.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A recorded response to a challenge, keyed by the file name its video and thumbnail share.
 */
public class ChallengeSubmission extends RealmObject {
    /**
     * As the primary key, fileName cannot be shared by two stored submissions.
     */
    @PrimaryKey
    private String fileName;
    private String challengeId;
    private String challengeTitle;
    private String authFirstName;
    private String authLastName;
    private String subjectFirstName;
    private String subjectLastName;
    /**
     * Filled in by LegalReleaseFragment from its email field, once that field is non-empty and the
     * agree switch is on.
     */
    private String emailAddress;
    /**
     * Starts false for a new submission; it is accessed through getIsSubmitted and setIsSubmitted.
     */
    private boolean isSubmitted;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getChallengeTitle() {
        return challengeTitle;
    }

    public void setChallengeTitle(String challengeTitle) {
        this.challengeTitle = challengeTitle;
    }

    public String getAuthFirstName() {
        return authFirstName;
    }

    public void setAuthFirstName(String authFirstName) {
        this.authFirstName = authFirstName;
    }

    public String getAuthLastName() {
        return authLastName;
    }

    public void setAuthLastName(String authLastName) {
        this.authLastName = authLastName;
    }

    public String getSubjectFirstName() {
        return subjectFirstName;
    }

    public void setSubjectFirstName(String subjectFirstName) {
        this.subjectFirstName = subjectFirstName;
    }

    public String getSubjectLastName() {
        return subjectLastName;
    }

    public void setSubjectLastName(String subjectLastName) {
        this.subjectLastName = subjectLastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
