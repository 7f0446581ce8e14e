/*
 * Tests the recording screen and VideoChunker with RecorderShadow in place of the media recorder.
 * RecorderShadow notes each output path the app sets, and a test copies a fixture clip into the
 * newest path before stopping, so each kept chunk holds real MP4 data. Tests cover swapping
 * cameras, joining chunks for the review, the start delay and ten-second limit, deleting chunks,
 * recorder failures, leaving while recording, and the chunker's concatenation and timing sums.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.video.VideoChunker;
import com.valdano.cnsayin.views.ChallengeListFragment;
import com.valdano.cnsayin.views.CreateVideoFragment;
import com.valdano.cnsayin.views.SubmissionDetailsFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The recording screen's clock is Robolectric's, so recorded lengths follow idleFor. */
@Config(shadows = RecorderShadow.class, instrumentedPackages = "com.valdano.cnsayin.views")
public class RecordVideoTest extends AppTestSupport {

    @Before
    public void openRecorder() {
        // RecorderShadow keeps its path list and failure flags in static fields, so each test
        // clears them first.
        RecorderShadow.outputFiles.clear();
        RecorderShadow.failStop = false;
        RecorderShadow.failPrepare = false;
        // Camera 0 faces back and camera 1 front; the screen opens 0 first and swap switches to 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        startApp();
        ChallengeSubmission submission = new ChallengeSubmission();
        submission.setChallengeId("dance-off");
        submission.setChallengeTitle("Dance off");
        ChallengeSubmissionService.setChallengeSubmission(submission);
        activity.fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter().noBackStack());
        activity.fragmentLaunched(new FragmentLaunchedEvent(new CreateVideoFragment()).hideFooter());
        idle();
    }

    /** Records for that long, the recorder's file being the clip, and returns that file. */
    private File recordClip(String clip, long millis) throws IOException {
        click(R.id.record);
        idleFor(millis);
        // The newest entry is the path the app set for this chunk, so the clip is copied there
        // while recording runs, before the stop.
        File recorded = new File(RecorderShadow.outputFiles.get(RecorderShadow.outputFiles.size() - 1));
        copyClip(clip, recorded);
        click(R.id.record);
        return recorded;
    }

    private static Track videoTrack(Movie movie) {
        for (Track track : movie.getTracks()) {
            // "vide" is the MP4 handler type of a video track, as "soun" is of an audio one.
            if (track.getHandler().equals("vide")) {
                return track;
            }
        }
        throw new AssertionError("no video track");
    }

    /**
     * Adds up the samples of every track with the given handler, giving zero when none matches.
     */
    private static int sampleCount(Movie movie, String handler) {
        int count = 0;
        for (Track track : movie.getTracks()) {
            if (track.getHandler().equals(handler)) {
                count += track.getSamples().size();
            }
        }
        return count;
    }

    @Test
    public void recordedChunksAreJoinedForTheReview() throws IOException {
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.swap);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Two chunks of different clips and lengths; next shows as soon as one chunk exists.
        recordClip("clip_a.mp4", 1600);
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());
        recordClip("clip_b.mp4", 1100);
        click(R.id.next);

        assertTrue(current() instanceof SubmissionDetailsFragment);
        String fileName = ChallengeSubmissionService.getChallengeSubmission().getFileName();
        // The joined video is written under the submission's file name in the app's file
        // directory.
        Movie joined = MovieCreator.build(activity.getFileStreamPath(fileName + ".mp4").getPath());
        assertEquals(15, sampleCount(joined, "vide"));
        assertTrue(ChallengeSubmissionService.isSaveable());
    }

    @Test
    public void recordingRunsAfterItsDelayAndStopsItselfAtTenSeconds() {
        Button record = view(R.id.record);
        // The label turns to STOP at once, but the button stays disabled until its 700 ms delay
        // has passed.
        record.performClick();
        assertEquals("STOP", record.getText().toString());
        assertFalse(record.isEnabled());
        idleFor(700);
        assertTrue(record.isEnabled());

        // Ten seconds later recording has stopped on its own: the button reads REC yet stays
        // disabled, and next is shown.
        idleFor(10000);
        assertEquals("REC", record.getText().toString());
        assertFalse(record.isEnabled());
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());
    }

    @Test
    public void deleteDropsTheLastChunkAndItsFile() throws IOException {
        assertFalse(view(R.id.delete).isEnabled());
        // A start followed by an immediate stop leaves no chunk, so delete stays disabled.
        click(R.id.record);
        assertFalse(view(R.id.delete).isEnabled());
        click(R.id.record);
        click(R.id.delete);
        assertFalse(view(R.id.delete).isEnabled());

        File first = recordClip("clip_a.mp4", 1600);
        assertTrue(view(R.id.delete).isEnabled());
        File second = recordClip("clip_b.mp4", 1100);
        // Delete removes only the newest chunk's file, and the older chunk still lets the user go
        // on.
        click(R.id.delete);
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());

        // Deleting the only chunk left hides next.
        click(R.id.delete);
        assertFalse(first.exists());
        assertEquals(View.GONE, view(R.id.next).getVisibility());
    }

    @Test
    public void failedStopOrPrepareDropsTheChunk() throws IOException {
        // When stop fails, the chunk's file is removed, next stays hidden and recording can be
        // tried again.
        RecorderShadow.failStop = true;
        File recorded = recordClip("clip_a.mp4", 1600);
        assertFalse(recorded.exists());
        assertEquals(View.GONE, view(R.id.next).getVisibility());
        assertTrue(view(R.id.record).isEnabled());

        RecorderShadow.failStop = false;
        // When prepare fails, start and stop fail too; no chunk is kept and the button is back to
        // an enabled REC.
        RecorderShadow.failPrepare = true;
        click(R.id.record);
        idleFor(1600);
        click(R.id.record);
        assertEquals(View.GONE, view(R.id.next).getVisibility());
        assertEquals("REC", ((Button) view(R.id.record)).getText().toString());
        assertTrue(view(R.id.record).isEnabled());
    }

    @Test
    public void leavingWhileRecordingStopsTheClipAndKeepsIt() throws IOException {
        click(R.id.record);
        idleFor(1600);
        // The first path is this recording's because setup cleared the list, and the clip gives
        // the stop real data.
        copyClip("clip_a.mp4", new File(RecorderShadow.outputFiles.get(0)));
        // Pausing stops the recording and resets the button; after resuming, the chunk's file is
        // kept and next is shown.
        controller.pause();
        Button record = view(R.id.record);
        assertEquals("REC", record.getText().toString());
        assertTrue(record.isEnabled());
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());
        assertTrue(new File(RecorderShadow.outputFiles.get(0)).exists());
    }

    @Test
    public void concatJoinsAudioWithAudioAndVideoWithVideoInOrder() throws IOException {
        // Each add() gives a chunk whose path receives a clip; concat writes the result as the
        // given name plus .mp4 in the file directory.
        VideoChunker chunker = new VideoChunker(activity, "joined");
        copyClip("clip_a.mp4", new File(chunker.add().getPath()));
        copyClip("clip_b.mp4", new File(chunker.add().getPath()));
        chunker.concat();

        Movie a = MovieCreator.build(chunker.getAll().get(0).getPath());
        Movie b = MovieCreator.build(chunker.getAll().get(1).getPath());
        Movie joined = MovieCreator.build(activity.getFileStreamPath("joined.mp4").getPath());
        List<Track> tracks = joined.getTracks();
        // The joined file holds one audio track, then one video track, and each has the samples of
        // both clips.
        assertEquals(2, tracks.size());
        assertEquals("soun", tracks.get(0).getHandler());
        assertEquals("vide", tracks.get(1).getHandler());
        assertEquals(sampleCount(a, "soun") + sampleCount(b, "soun"), tracks.get(0).getSamples().size());
        assertEquals(sampleCount(a, "vide") + sampleCount(b, "vide"), tracks.get(1).getSamples().size());
        List<Sample> videoSamples = tracks.get(1).getSamples();
        // The first and last video samples match clip a's first and clip b's last by size, so the
        // clips keep their order.
        assertEquals(videoTrack(a).getSamples().get(0).getSize(), videoSamples.get(0).getSize());
        List<Sample> lastClip = videoTrack(b).getSamples();
        assertEquals(lastClip.get(lastClip.size() - 1).getSize(), videoSamples.get(videoSamples.size() - 1).getSize());
    }

    @Test
    public void durationAndPercentageWithAndWithoutTheLastClip() {
        VideoChunker chunker = new VideoChunker(activity, "timed");
        // 3000 + 2500 = 5500 ms with the last chunk and 3000 ms without it; against the 10000 ms
        // limit these give 0.55 and 0.3.
        chunker.add().setLength(3000);
        chunker.add().setLength(2500);
        assertEquals(5500, chunker.getDuration(true));
        assertEquals(3000, chunker.getDuration(false));
        assertEquals(0.55, chunker.getPercentComplete(), 1e-9);
        assertEquals(0.3, chunker.getPercentCompleteExcludeLast(), 1e-9);
        assertEquals(1.0, chunker.getPercentComplete(6000f), 1e-9);
    }
}
