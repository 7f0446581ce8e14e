/*
 * Drives the consent screens that follow the review of a saved submission, and checks where each
 * path ends. Setup stores a submission in Realm with a video and a three-byte thumbnail, makes it
 * ChallengeSubmissionService's current submission, and opens name entry over the challenge list. A
 * guardian goes straight to the release and upload. An adult who is not the guardian either names
 * the child or, after answering no to the over-18 question, reaches the sorry screen. Other tests
 * cover what the server receives, late answers after going back, an upload that finishes while the
 * app is away, and a refused upload.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.service.QueryService;
import com.valdano.cnsayin.views.ChallengeListFragment;
import com.valdano.cnsayin.views.LegalGuardianFragment;
import com.valdano.cnsayin.views.LegalNameEntryFragment;
import com.valdano.cnsayin.views.LegalOver18DescriptionFragment;
import com.valdano.cnsayin.views.LegalOver18NameFragment;
import com.valdano.cnsayin.views.LegalOver18QueryFragment;
import com.valdano.cnsayin.views.LegalReleaseFragment;
import com.valdano.cnsayin.views.LegalSorryFragment;

import io.realm.Realm;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LegalConsentTest extends AppTestSupport {
    /**
     * Same object handed to ChallengeSubmissionService in setup; tests change its challenge id so
     * a later send is refused, and read back the names the screens wrote into it.
     */
    private ChallengeSubmission submission;

    /** A saved submission under review, as SubmissionDetailsFragment leaves it for an adult. */
    @Before
    public void savedSubmission() throws IOException {
        startApp();
        String fileName = "to-send";
        // Gives the submission a real video under its file name, so the upload's bytes can be
        // compared with the local file.
        copyClip("clip_a.mp4", activity.getFileStreamPath(fileName + ".mp4"));
        // Three marker bytes as the thumbnail, compared byte for byte with what the server stores.
        Files.write(activity.getFileStreamPath(fileName + ".png").toPath(), new byte[]{7, 7, 7});
        submission = new ChallengeSubmission();
        submission.setChallengeId("silly-face");
        submission.setChallengeTitle("Silly face");
        submission.setFileName(fileName);
        Realm realm = Realm.getDefaultInstance();
        // Realm writes need an open transaction; storing the record lets QueryService find it by
        // file name and report whether it was submitted.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(submission);
        realm.commitTransaction();
        ChallengeSubmissionService.setChallengeSubmission(submission);
        // The list goes in with no back stack entry, so once a flow returns to it the back stack
        // count is zero, as several tests assert.
        activity.fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter().noBackStack());
        activity.fragmentLaunched(new FragmentLaunchedEvent(new LegalNameEntryFragment()));
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * The consent switch has one id on every consent screen, and each screen's continue button
     * needs it on.
     */
    private void agree(boolean on) {
        ((CompoundButton) view(R.id.sync_switch)).setChecked(on);
    }

    /**
     * Fills both name fields, turns the switch on and continues; with other ids it also fills the
     * child's names.
     */
    private void enterNames(int firstId, int lastId, int continueId, String first, String last) {
        type(firstId, first);
        type(lastId, last);
        agree(true);
        click(continueId);
    }

    private void enterEmail(String email) {
        type(R.id.emailAddress, email);
        agree(true);
        click(R.id.bypass_legal_release);
    }

    /**
     * Uses the on-screen back button rather than the system back, then checks which screen it
     * returned to.
     */
    private void back(Class<?> expected) {
        click(R.id.back);
        assertTrue(expected.isInstance(current()));
    }

    @Test
    public void guardianConsentsAndTheUploadReachesTheServer() throws IOException {
        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Sam", "Lee");
        assertTrue(current() instanceof LegalGuardianFragment);
        assertEquals("Sam,", ((TextView) view(R.id.name)).getText().toString());
        click(R.id.legal_guardian_yes);
        assertTrue(current() instanceof LegalReleaseFragment);
        enterEmail("sam@example.com");

        // The upload is done once the list shows and the server holds a submission under this file
        // name; that entry's key is the video id used below.
        waitFor(() -> current() instanceof ChallengeListFragment && server.getSubmissions().values().stream()
                .anyMatch(s -> s.get("fileName").getAsString().equals("to-send")));
        String videoId = server.getSubmissions().entrySet().stream()
                .filter(e -> e.getValue().get("fileName").getAsString().equals("to-send")).findFirst().get().getKey();
        waitFor(() -> server.getThumbnail(videoId) != null);
        JsonObject sent = server.getSubmission(videoId);
        assertEquals("Sam", sent.get("authFirstName").getAsString());
        assertEquals("Lee", sent.get("subjectLastName").getAsString());
        assertEquals("sam@example.com", sent.get("emailAddress").getAsString());
        assertEquals("silly-face", sent.get("challengeId").getAsString());
        assertEquals("Silly face", sent.get("challengeTitle").getAsString());
        assertArrayEquals(Files.readAllBytes(activity.getFileStreamPath("to-send.mp4").toPath()), server.getVideo(videoId));
        assertArrayEquals(new byte[]{7, 7, 7}, server.getThumbnail(videoId));

        assertTrue(new QueryService().getChallengeSubmissionFromFileName("to-send", activity).getIsSubmitted());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // After three seconds the list's image has come to rest at its normal horizontal offset,
        // within a one-pixel tolerance.
        idleFor(3000);
        assertEquals(0f, view(R.id.another_challenge_image_view).getTranslationX(), 1f);
    }

    /** Fills the release as a consenting guardian, up to sending it. */
    private void fillTheReleaseAsGuardian() {
        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Sam", "Lee");
        click(R.id.legal_guardian_yes);
        type(R.id.emailAddress, "sam@example.com");
        agree(true);
    }

    /**
     * Reads the record from Realm again, so it sees what the upload stored.
     */
    private boolean submitted() {
        return new QueryService().getChallengeSubmissionFromFileName("to-send", activity).getIsSubmitted();
    }

    /** Sends the release and, before the server can answer, goes back from the upload screen. */
    private void sendAndGoBack() {
        // Click and back press come with no idling between, so any reply is handled only after the
        // upload screen has been left.
        view(R.id.bypass_legal_release).performClick();
        activity.onBackPressed();
    }

    @Test
    public void answersThatArriveAfterTheUserWentBackLeaveTheScreenAsItIs() {
        fillTheReleaseAsGuardian();
        sendAndGoBack();
        // The first send still completes after the user has gone back.
        waitFor(this::submitted);
        // A late successful reply does not move the app off the release screen.
        assertTrue(current() instanceof LegalReleaseFragment);

        // An unknown challenge id makes the second send fail; the reply is then given one second
        // of real time to arrive.
        submission.setChallengeId("no-such-challenge");
        sendAndGoBack();
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertTrue(current() instanceof LegalReleaseFragment);
        // A late failure shows no error dialog either.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void uploadThatFinishesWhileTheAppIsAwayReturnsToTheListOnReturn() {
        fillTheReleaseAsGuardian();
        view(R.id.bypass_legal_release).performClick();
        // Runs the pending transaction now, so the upload screen is in place before the activity
        // stops.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Leaves as a real app does, saving state before stop; the upload then finishes while the
        // activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitFor(this::submitted);

        // Coming back brings the app to the list with an empty back stack, as the upload finished
        // while it was away.
        controller.restart().resume();
        idle();
        assertTrue(current() instanceof ChallengeListFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void adultWhoIsNotTheGuardianNamesTheChild() {
        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Ann", "Ray");
        // No to being the guardian leads to the over-18 question, greeted by the adult's first
        // name.
        click(R.id.legal_guardian_no);
        assertTrue(current() instanceof LegalOver18QueryFragment);
        assertEquals("Ann,", ((TextView) view(R.id.name)).getText().toString());
        click(R.id.legal_release_over_18_yes);
        assertTrue(current() instanceof LegalOver18DescriptionFragment);
        click(R.id.bypass_legal_over_18_description);
        assertTrue(current() instanceof LegalOver18NameFragment);
        enterNames(R.id.subjectFirstName, R.id.subjectLastName, R.id.bypass_legal_over_18_name, "Kit", "Ray");
        assertTrue(current() instanceof LegalReleaseFragment);

        // The screens wrote the adult's first name and the child's names into the shared
        // submission object.
        assertEquals("Ann", submission.getAuthFirstName());
        assertEquals("Kit", submission.getSubjectFirstName());
        assertEquals("Ray", submission.getSubjectLastName());
        // Back steps through every screen of this path in reverse, ending at name entry.
        back(LegalOver18NameFragment.class);
        back(LegalOver18DescriptionFragment.class);
        back(LegalOver18QueryFragment.class);
        back(LegalGuardianFragment.class);
        back(LegalNameEntryFragment.class);
    }

    @Test
    public void youngerSubmitterIsToldSorry() {
        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Bo", "Fox");
        click(R.id.legal_guardian_no);
        // No to the over-18 question ends on the sorry screen, and back returns to that question.
        click(R.id.legal_release_over_18_no);
        assertTrue(current() instanceof LegalSorryFragment);
        back(LegalOver18QueryFragment.class);
    }

    @Test
    public void eachScreenContinuesOnlyWithEveryFieldAndTheSwitch() {
        // With the switch on but only the first name typed, continue stays disabled until the last
        // name is in, and turning the switch off disables it again.
        type(R.id.firstName, "Sam");
        agree(true);
        assertFalse(view(R.id.bypass_legal_name_entry).isEnabled());
        type(R.id.lastName, "Lee");
        assertTrue(view(R.id.bypass_legal_name_entry).isEnabled());
        agree(false);
        assertFalse(view(R.id.bypass_legal_name_entry).isEnabled());

        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Sam", "Lee");
        click(R.id.legal_guardian_no);
        click(R.id.legal_release_over_18_yes);
        click(R.id.bypass_legal_over_18_description);
        // Last name goes in first here; continue still waits for the first name.
        type(R.id.subjectLastName, "Lee");
        agree(true);
        assertFalse(view(R.id.bypass_legal_over_18_name).isEnabled());
        type(R.id.subjectFirstName, "Jo");
        assertTrue(view(R.id.bypass_legal_over_18_name).isEnabled());

        click(R.id.bypass_legal_over_18_name);
        // The release screen's switch is turned on anew, and continue stays disabled while the
        // email is empty.
        agree(true);
        assertFalse(view(R.id.bypass_legal_release).isEnabled());
        type(R.id.emailAddress, "jo@example.com");
        assertTrue(view(R.id.bypass_legal_release).isEnabled());
        agree(false);
        assertFalse(view(R.id.bypass_legal_release).isEnabled());
    }

    @Test
    public void refusedSubmitShowsTheErrorAndContinueReturnsToTheList() {
        submission.setChallengeId("no-such-challenge");
        enterNames(R.id.firstName, R.id.lastName, R.id.bypass_legal_name_entry, "Sam", "Lee");
        click(R.id.legal_guardian_yes);
        enterEmail("sam@example.com");

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload failed", shadowOf(dialog).getTitle().toString());
        // The positive button leads back to the list with an empty back stack, and the record
        // stays not submitted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof ChallengeListFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(new QueryService().getChallengeSubmissionFromFileName("to-send", activity).getIsSubmitted());
    }
}
