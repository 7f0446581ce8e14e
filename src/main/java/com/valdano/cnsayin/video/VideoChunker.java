/*
 * Keeps an ordered list of clip files that together make one take. add appends a chunk with the
 * next indexed file name, and pop deletes the newest file and drops it. The duration and percent
 * methods sum chunk lengths against a fixed target. concat joins the audio and video of all
 * chunks, in list order, into one MP4 under the same base name.
 */
package com.valdano.cnsayin.video;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;
import java.util.List;

public class VideoChunker {
    private Context context;
    private List<VideoChunk> videos;
    private String filename;

    /**
     * Target total for the percent methods, in the units VideoChunk.getLength returns.
     */
    private final static long VIDEO_LENGTH = 10000;

    public VideoChunker(Context context, String filename) {
        this.context = context;
        this.filename = filename;
        this.videos = new LinkedList<>();
    }

    /**
     * Files are named <externalCache>/<filename>_<count>.mp4, so after a pop() the next add()
     * reuses the removed index. getExternalCacheDir() returns null when external storage is not
     * available, and the app's own cache dir is used instead.
     */
    public VideoChunk add() {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        VideoChunk vc = new VideoChunk(String.format("%s%s%s_%d.mp4", cacheDir.getAbsolutePath(),
                File.separator,
                filename,
                getCount())
        );

        videos.add(vc);

        return vc;
    }

    public VideoChunk pop() {
        VideoChunk vc = null;
        if (!isEmpty()) {
            // Remove video chunk files
            File toRemove = new File(videos.get(videos.size() - 1).getPath());
            toRemove.delete();

            // Pop
            vc = videos.remove(videos.size() - 1);
        }

        return vc;
    }

    public VideoChunk peek() {
        VideoChunk vc = null;

        if (!isEmpty()) {
            vc = videos.get(videos.size() - 1);
        }

        return vc;
    }

    /**
     * Returns the live list, so changes made through it affect add, pop and concat.
     */
    public List<VideoChunk> getAll() {
        return this.videos;
    }

    public int getCount() {
        return this.videos.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * With full false the newest chunk is left out. Example: lengths 3000, 4000 and 2500 sum to
     * 9500 in full and to 7000 without the last, and a single chunk gives 0.
     */
    public long getDuration(boolean full) {
        long duration = 0;

        int size = videos.size();

        if (size > 0 && !full) {
            size--;
        }

        for (int i = 0; i < size; i++) {
            duration += videos.get(i).getLength();
        }

        return duration;
    }

    /**
     * Capped at 1.0: a 9500 total gives 0.95, and 1000 extra passed to the float overload gives
     * 10500 / 10000, which is capped to 1.0.
     */
    public double getPercentComplete() {
        return Math.min(1.0, (getDuration(true) * 1.0) / VIDEO_LENGTH);
    }

    public double getPercentCompleteExcludeLast() {
        return Math.min(1.0, (getDuration(false) * 1.0) / VIDEO_LENGTH);
    }

    public double getPercentComplete(float extraDuration) {
        return Math.min(1.0, (getDuration(true) + extraDuration) * 1.0 / VIDEO_LENGTH);
    }

    /**
     * Tracks are grouped by handler, 'soun' for audio and 'vide' for video, and each group becomes
     * one AppendTrack so the chunks play back to back; other track types are dropped. Any
     * exception, such as an unreadable chunk, is caught and printed, and nothing reports it to the
     * caller.
     */
    public void concat() {
        try {
            List<Movie> inMovies = new LinkedList<>();

            for (VideoChunk vc : videos) {
                inMovies.add(MovieCreator.build(vc.getPath()));
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();

            for (Movie m : inMovies) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            // Written to the app's private files directory, not the cache directory that holds the
            // chunks, and replaces any earlier file of that name.
            WritableByteChannel fc = context.openFileOutput(filename + ".mp4", Context.MODE_PRIVATE).getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
