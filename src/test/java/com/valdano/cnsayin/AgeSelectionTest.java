/*
 * Tests the age selection screen under Robolectric. Picking an age enables submit and stores the
 * age in ChallengeSubmissionService. Submitting with all four capture permissions opens the
 * challenge list, or the submission details in parent mode; without them, the missing permissions
 * are requested and the screen stays. Other tests check that the intro video covers the screen
 * only on first opening, hides the footer meanwhile, and can be replayed after its first player is
 * released. The AppTestSupport setup resets the shared service state before each test starts the
 * app.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.views.AgeSelectionFragment;
import com.valdano.cnsayin.views.ChallengeListFragment;
import com.valdano.cnsayin.views.SubmissionDetailsFragment;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

public class AgeSelectionTest extends AppTestSupport {
    /**
     * The permissions the submit button checks; granting all four lets it proceed.
     */
    private static final String[] CAPTURE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Before
    public void start() {
        startApp();
    }

    /** Shows the age selection as the opening animation does. */
    private void openAgeSelection() {
        // With noBackStack the back stack stays empty, so the entry counts checked below start
        // from zero.
        activity.fragmentLaunched(new FragmentLaunchedEvent(new AgeSelectionFragment()).noBackStack());
        idle();
    }

    private void pickAgeAt(int position) {
        click(R.id.agebtn);
        ListView ages = view(R.id.agelistview);
        // Builds the row view itself and passes the position as the id too; in child mode,
        // position 7 holds age 8.
        ages.performItemClick(ages.getAdapter().getView(position, null, ages), position, position);
        // Runs the work the click queued on the main looper before the caller checks the result.
        idle();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void pickedAgeWithPermissionsLeadsToTheChallengeList() {
        openAgeSelection();
        assertFalse(view(R.id.age_select_submit).isEnabled());
        // Outside parent mode the rows start at age 1, so row 7 is age 8, which also becomes the
        // button text.
        pickAgeAt(7);
        assertEquals(8, ChallengeSubmissionService.getUserAge());
        assertEquals("8", ((Button) view(R.id.agebtn)).getText().toString());
        assertTrue(view(R.id.age_select_submit).isEnabled());

        grant(CAPTURE_PERMISSIONS);
        click(R.id.age_select_submit);
        assertTrue(current() instanceof ChallengeListFragment);
        // The list replaces this screen without a back stack entry, so back cannot return to age
        // selection.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void missingPermissionsAreRequestedAndNothingOpens() {
        openAgeSelection();
        pickAgeAt(0);
        // Only the camera is granted, so the request should list the other three, in the order of
        // CAPTURE_PERMISSIONS.
        grant(Manifest.permission.CAMERA);
        click(R.id.age_select_submit);

        // The app stays on age selection while the permission request is pending.
        assertTrue(current() instanceof AgeSelectionFragment);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void parentModeListsFromEighteenAndLeadsToTheReview() {
        ChallengeSubmission submission = new ChallengeSubmission();
        submission.setFileName("parent-review");
        ChallengeSubmissionService.setChallengeSubmission(submission);
        ChallengeSubmissionService.setIsParent(true);
        openAgeSelection();

        ListView ages = view(R.id.agelistview);
        // In parent mode the ages run from 18 to 100, which is 83 rows, so row 2 is age 20.
        assertEquals(83, ages.getAdapter().getCount());
        assertEquals(18, ages.getAdapter().getItem(0));
        pickAgeAt(2);
        assertEquals(20, ChallengeSubmissionService.getUserAge());
        grant(CAPTURE_PERMISSIONS);
        click(R.id.age_select_submit);
        assertTrue(current() instanceof SubmissionDetailsFragment);
        // Unlike the child path, the details screen is added with a back stack entry, so back
        // returns to age selection.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void introVideoShowsOnFirstUseOnlyAndOnReplay() {
        openAgeSelection();
        View backdrop = view(R.id.intro_video_backdrop);
        // On first opening the intro backdrop covers the screen and the footer is hidden; tapping
        // the backdrop dismisses both.
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        click(R.id.intro_video_backdrop);
        assertEquals(View.GONE, backdrop.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());

        // A second opening in the same run skips the intro and shows the footer straight away.
        openAgeSelection();
        backdrop = view(R.id.intro_video_backdrop);
        assertEquals(View.GONE, backdrop.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());

        click(R.id.age_select_replay_video);
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        // Finishing the replay hides the backdrop and clears the completion listener.
        shadowOf((VideoView) view(R.id.intro_video)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, backdrop.getVisibility());
        assertNull(shadowOf((VideoView) view(R.id.intro_video)).getOnCompletionListener());
    }

    @Test
    public void replayPlaysTheIntroVideoAfterItsFirstPlayerWasReleased() throws IOException {
        // Lets any data source prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        openAgeSelection();
        VideoView intro = view(R.id.intro_video);
        MediaPlayer first = new MediaPlayer();
        first.setDataSource("intro.mp4");
        first.prepare();
        shadowOf(intro).getOnPreparedListener().onPrepared(first);
        idle();
        click(R.id.intro_video_backdrop);
        // Hidden, the video loses its surface, and the VideoView releases that player with it.
        first.release();

        // Replay must start playback again even though the earlier player was released; START
        // shows that start was called on the VideoView.
        click(R.id.age_select_replay_video);
        assertEquals(ShadowVideoView.START, shadowOf(intro).getCurrentVideoState());
    }
}
