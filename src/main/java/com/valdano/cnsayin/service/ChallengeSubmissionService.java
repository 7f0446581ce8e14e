/*
 * Holds process-wide state for the submission in progress in static fields, so any screen can read
 * or write it without passing an instance around. The getters and setters only read and write the
 * fields. Nothing is synchronized, and values last until set again or until the process ends.
 */
package com.valdano.cnsayin.service;

import com.valdano.cnsayin.models.ChallengeSubmission;

public class ChallengeSubmissionService {

    private static int userAge;
    private static String submissionId;
    /**
     * Starts true, while every other flag starts false.
     */
    private static boolean isChallenge = true;
    private static boolean isParent;
    private static boolean isSaveable;
    private static ChallengeSubmission challengeSubmission;
    private static boolean shouldShowReady = false;

    public static boolean isSaveable() {
        return isSaveable;
    }

    public static void setIsSaveable(boolean isSaveable) {
        ChallengeSubmissionService.isSaveable = isSaveable;
    }

    public static boolean isParent() {
        return isParent;
    }

    public static void setIsParent(boolean isParent) {
        ChallengeSubmissionService.isParent = isParent;
    }

    public static boolean isChallenge() {
        return isChallenge;
    }

    public static void setIsChallenge(boolean isChallenge) {
        ChallengeSubmissionService.isChallenge = isChallenge;
    }

    public static int getUserAge() {
        return userAge;
    }

    public static void setUserAge(int userAge) {
        ChallengeSubmissionService.userAge = userAge;
    }

    public static String getSubmissionId() {
        return submissionId;
    }

    public static void setSubmissionId(String submissionId) {
        ChallengeSubmissionService.submissionId = submissionId;
    }

    public static ChallengeSubmission getChallengeSubmission() {
        return challengeSubmission;
    }

    public static void setChallengeSubmission(ChallengeSubmission challengeSubmission) {
        ChallengeSubmissionService.challengeSubmission = challengeSubmission;
    }

    public static boolean getShouldShowReady() {
        return shouldShowReady;
    }

    public static void setShouldShowReady(boolean shouldShowReady) {
        ChallengeSubmissionService.shouldShowReady = shouldShowReady;
    }

    /**
     * Clears only the submission id, the submission object and the age (to 0). isChallenge,
     * isParent, isSaveable and shouldShowReady keep their current values, so a caller that wants
     * their defaults back must set them itself.
     */
    public static void reset() {
        setSubmissionId(null);
        setChallengeSubmission(null);
        setUserAge(0);
    }
}
