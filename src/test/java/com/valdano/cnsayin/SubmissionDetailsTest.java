/*
 * Tests the review screen opened for a recorded video: storing the submission and its thumbnail,
 * saving it to the list, sending a child to the parents' age selection and an adult to consent,
 * reopening a saved row, replacing the preview player on resume, and deleting. Setup copies a clip
 * under one file name and gives the metadata retriever a frame for it. It makes the submission
 * current and saveable for an eight-year-old, and opens the review over a list that has no back
 * stack entry.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.service.QueryService;
import com.valdano.cnsayin.views.AgeSelectionFragment;
import com.valdano.cnsayin.views.ChallengeListFragment;
import com.valdano.cnsayin.views.LegalNameEntryFragment;
import com.valdano.cnsayin.views.SubmissionDetailsFragment;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SubmissionDetailsTest extends AppTestSupport {
    /**
     * Base name shared by the video, the thumbnail and the stored record.
     */
    private static final String FILE_NAME = "recorded";
    private File video;
    private File thumbnail;

    /** A recorded video of the challenge in progress, as CreateVideoFragment leaves it. */
    @Before
    public void recordedVideo() throws IOException {
        startApp();
        video = activity.getFileStreamPath(FILE_NAME + ".mp4");
        thumbnail = activity.getFileStreamPath(FILE_NAME + ".png");
        copyClip("clip_a.mp4", video);
        // Gives the metadata retriever a frame for this video, so the screen has an image to draw
        // the thumbnail from.
        ShadowMediaMetadataRetriever.addFrame(activity, Uri.fromFile(video), 1,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ChallengeSubmission submission = new ChallengeSubmission();
        submission.setChallengeId("dance-off");
        submission.setChallengeTitle("Dance off");
        submission.setFileName(FILE_NAME);
        ChallengeSubmissionService.setChallengeSubmission(submission);
        ChallengeSubmissionService.setIsSaveable(true);
        // Age 8 makes the user a child; one test later sets 35 for an adult.
        ChallengeSubmissionService.setUserAge(8);
        activity.fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter().noBackStack());
        openReview();
    }

    private void openReview() {
        activity.fragmentLaunched(new FragmentLaunchedEvent(new SubmissionDetailsFragment()));
        idle();
    }

    private ChallengeSubmission stored() {
        return new QueryService().getChallengeSubmissionFromFileName(FILE_NAME, activity);
    }

    private View savedRow() {
        // Fails unless the list shows exactly one saved submission.
        RecyclerView saved = view(R.id.challenge_submissions_recycler_view);
        assertEquals(1, saved.getChildCount());
        return saved.getChildAt(0);
    }

    private void answerDeleteDialog(int button) {
        click(R.id.delete_submission);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void reviewStoresTheSubmissionAndSaveListsIt() {
        // Opening the review has already written the thumbnail and stored the record.
        assertTrue(thumbnail.length() > 0);
        assertNotNull(stored());
        click(R.id.save_submission);

        assertTrue(current() instanceof ChallengeListFragment);
        // The my-challenges badge counts the one saved submission.
        assertEquals("1", ((TextView) view(R.id.button_my_challenges).findViewById(R.id.anim_view_text_bottom)).getText());
        View row = savedRow();
        assertEquals("DANCE OFF", ((TextView) row.findViewById(R.id.challenge_name)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.pink), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(View.GONE, row.findViewById(R.id.challenge_submitted).getVisibility());

        // Marking the record submitted is a Realm write, so it goes inside a transaction; a fresh
        // list then shows the submitted marker.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        stored().setIsSubmitted(true);
        realm.commitTransaction();
        activity.fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter());
        idle();
        assertEquals(View.VISIBLE, savedRow().findViewById(R.id.challenge_submitted).getVisibility());
    }

    @Test
    public void childIsSentToParentsAndAnAdultToTheConsent() {
        Button sendOrParents = view(R.id.send_or_parents);
        // A child sees Parents, which goes to age selection with the parent flag set.
        assertEquals("Parents", sendOrParents.getText().toString());
        click(R.id.send_or_parents);
        assertTrue(current() instanceof AgeSelectionFragment);
        assertTrue(ChallengeSubmissionService.isParent());

        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof SubmissionDetailsFragment);
        // With age 35 the reopened review shows Send, which leads to consent name entry.
        ChallengeSubmissionService.setUserAge(35);
        openReview();
        sendOrParents = view(R.id.send_or_parents);
        assertEquals("Send", sendOrParents.getText().toString());
        click(R.id.send_or_parents);
        assertTrue(current() instanceof LegalNameEntryFragment);
    }

    @Test
    public void savedRowReopensWithoutSaveAndKeepsItsThumbnail() throws IOException {
        click(R.id.save_submission);
        // The thumbnail is overwritten with three bytes and still has three after reopening, so a
        // saved row's thumbnail is not redrawn; save is disabled and fully transparent.
        Files.write(thumbnail.toPath(), new byte[]{1, 2, 3});

        savedRow().performClick();
        idle();
        assertTrue(current() instanceof SubmissionDetailsFragment);
        assertFalse(view(R.id.save_submission).isEnabled());
        assertEquals(0f, view(R.id.save_submission).getAlpha(), 0f);
        assertEquals(3, thumbnail.length());
    }

    @Test
    public void previewGetsANewPlayerWhenTheScreenResumesOnTheSameSurface() {
        capturePlayers();
        TextureView preview = view(R.id.submission_video);
        // Gives the preview a surface and calls its listener by hand to start playback.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 100, 100);

        // Pausing and resuming on the same surface ends the first player, and a second player, not
        // ended, plays the same video file.
        controller.pause();
        controller.resume();
        idle();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNotEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(video)), players.get(1).getDataSource());
    }

    @Test
    public void confirmedDeleteRemovesFilesAndRecordAndReturnsToTheList() {
        // Confirming deletes the video, thumbnail and record, and returns to the list with no back
        // stack entries.
        answerDeleteDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertFalse(thumbnail.exists());
        assertNull(stored());
        assertTrue(current() instanceof ChallengeListFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cancelledDeleteKeepsEverything() {
        // Cancelling keeps the files, the record and the review screen.
        answerDeleteDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertTrue(thumbnail.exists());
        assertNotNull(stored());
        assertTrue(current() instanceof SubmissionDetailsFragment);
    }
}
