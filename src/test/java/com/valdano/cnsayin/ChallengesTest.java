/*
 * Tests the challenge list and challenge screen against the API server that AppTestSupport starts,
 * which serves three sample challenges. The setup waits until all three videos are downloaded,
 * then opens the list without a back stack. The tests check that only active challenges are listed
 * and the expired one's video is removed. They also check that a tapped challenge plays its cached
 * file, or streams from the server when the file is gone, and that playback restarts after pause
 * and resume. Further checks cover a failed open or prepare, which releases the player and hides
 * play, and the headers sliding between the two lists.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.views.ChallengeListFragment;
import com.valdano.cnsayin.views.ChallengeViewFragment;
import com.valdano.cnsayin.views.CreateVideoFragment;
import com.valdano.cnsayin.service.ChallengeSubmissionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChallengesTest extends AppTestSupport {
    @Before
    public void startWithCachedVideos() {
        // Registered before the app starts, so players holds every MediaPlayer built from then on,
        // in creation order.
        capturePlayers();
        startApp();
        // Waits on the download thread. snow-day is awaited as well, so the later check that its
        // file is gone shows the list removed it rather than that it was never fetched.
        waitFor(() -> cached("dance-off") && cached("silly-face") && cached("snow-day"));
        // noBackStack leaves the back stack empty under the list.
        activity.fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter().noBackStack());
        idle();
    }

    private boolean cached(String challengeId) {
        return activity.getFileStreamPath(challengeId + ".mp4").exists();
    }

    private List<String> rowTitles(int recyclerViewId) {
        RecyclerView list = view(recyclerViewId);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the rows laid out, so a row scrolled out of view would be
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.challenge_name)).getText().toString());
        }
        return titles;
    }

    /** Opens the challenge at that row, shows its video surface and returns its player. */
    private ShadowMediaPlayer openChallenge(int row) {
        RecyclerView list = view(R.id.challenges_recycler_view);
        list.getChildAt(row).performClick();
        idle();
        TextureView video = view(R.id.challenge_view_video);
        // Robolectric creates no surface, so the test calls the listener itself; the player the
        // screen builds for that surface is then the newest entry in players.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        return players.get(players.size() - 1);
    }

    @Test
    public void syncListsTheServersActiveChallengesAndDropsTheExpiredOnesVideo() {
        // The server sends three challenges but only two are listed, in server order; snow-day is
        // the expired one.
        assertEquals(List.of("DANCE OFF", "SILLY FACE"), rowTitles(R.id.challenges_recycler_view));
        assertFalse(cached("snow-day"));
        assertTrue(cached("dance-off"));
        // A non-empty file shows that the download wrote data, not just an empty file.
        assertTrue(activity.getFileStreamPath("silly-face.mp4").length() > 0);
    }

    @Test
    public void tappedChallengeOpensWithItsCachedVideoAndLeadsToRecording() {
        // Row 1 is silly-face, the second title in the list.
        ShadowMediaPlayer player = openChallenge(1);
        assertTrue(current() instanceof ChallengeViewFragment);
        assertEquals("Silly face", ((TextView) view(R.id.title_text_view)).getText().toString());
        assertEquals("Make the silliest face you can, then hold it!",
                ((TextView) view(R.id.challenge_view_description)).getText().toString());
        // Opening a challenge records its id on the current submission.
        assertEquals("silly-face", ChallengeSubmissionService.getChallengeSubmission().getChallengeId());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(activity.getFileStreamPath("silly-face.mp4"))),
                player.getDataSource());
        // Preparation finishes only when the looper runs, so STARTED is checked after idle.
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.GONE, view(R.id.play_button).getVisibility());

        // A back-facing camera is registered before create video opens the recording screen.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        click(R.id.challenge_view_create_video_button);
        assertTrue(current() instanceof CreateVideoFragment);
        // Back from recording returns to the challenge, and the challenge's own back button then
        // returns to the list.
        activity.onBackPressed();
        idle();
        click(R.id.back);
        assertTrue(current() instanceof ChallengeListFragment);
    }

    @Test
    public void challengeWithoutCachedVideoStreamsIt() {
        // With the cached file deleted, the screen should fall back to the server's videos address
        // for that id.
        activity.deleteFile("dance-off.mp4");
        ShadowMediaPlayer player = openChallenge(0);
        assertEquals(DataSource.toDataSource(activity, Uri.parse(server.getBaseUrl() + "/videos/dance-off.mp4")),
                player.getDataSource());
    }

    @Test
    public void videoPlaysAgainWhenTheScreenResumesOnTheSameSurface() {
        RecyclerView list = view(R.id.challenges_recycler_view);
        list.getChildAt(0).performClick();
        idle();
        TextureView video = view(R.id.challenge_view_video);
        video.setSurfaceTexture(new SurfaceTexture(0));
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(video.getSurfaceTexture(), 100, 100);
        idle();
        // The count of players built so far; resume must add exactly one more, and that one must
        // reach STARTED.
        int built = players.size();

        // The surface stays the same across pause and resume, so no new surface callback arrives
        // and the screen has to restart playback on its own.
        controller.pause();
        controller.resume();
        idle();
        assertEquals(built + 1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(built).getState());
    }

    @Test
    public void videoThatCannotBeOpenedOrPreparedReleasesItsPlayerAndHidesPlay() {
        activity.deleteFile("dance-off.mp4");
        // Any attempt to open that address throws, just as an unreachable server would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity,
                Uri.parse(server.getBaseUrl() + "/videos/dance-off.mp4")), new IOException("unreachable"));
        ShadowMediaPlayer player = openChallenge(0);
        // END means the player was released after the failed open.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(View.GONE, view(R.id.play_button).getVisibility());

        // Goes back to the list before opening the other row for the second case.
        activity.onBackPressed();
        idle();
        player = openChallenge(1);
        // The second case opens successfully, but the player then reports an error; the player
        // must end released and play stays hidden as before.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(View.GONE, view(R.id.play_button).getVisibility());
    }

    @Test
    public void headersSlideBetweenTheListsAndShowTheEmptyState() {
        RecyclerView challenges = view(R.id.challenges_recycler_view);
        RecyclerView saved = view(R.id.challenge_submissions_recycler_view);
        // The saved challenges counter starts at 0, since no submission was stored.
        assertEquals("0", ((TextView) view(R.id.button_my_challenges).findViewById(R.id.anim_view_text_bottom)).getText());

        click(R.id.button_my_challenges);
        // 3000 ms lets the slide animations settle; the 1-pixel tolerance absorbs rounding of the
        // end position.
        idleFor(3000);
        assertEquals(View.VISIBLE, view(R.id.no_saved_challenges).getVisibility());
        assertEquals(0f, saved.getTranslationX(), 1f);
        // The lists sit side by side, so showing the saved list moves challenges one width left; a
        // width of 480 puts it at -480.
        assertEquals(-challenges.getWidth(), challenges.getTranslationX(), 1f);

        click(R.id.button_challenge_list);
        idleFor(3000);
        assertEquals(0f, challenges.getTranslationX(), 1f);
        // Switching back returns challenges to 0 and pushes the saved list one width to the right.
        assertEquals(challenges.getWidth(), saved.getTranslationX(), 1f);
    }
}
