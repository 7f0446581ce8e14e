/*
 * Shows one challenge's title, description and video, and offers buttons to go back or to start
 * recording an entry. The arguments bundle supplies the text, the challenge id and a remote video
 * URL; a `QueryService` lookup by id lets a downloaded local file be played in place of that URL.
 * The `MediaPlayer` follows the fragment lifecycle: `prepareVideoView` builds it on each resume
 * once the `TextureView` surface is available, it starts by itself when prepared, and
 * `releaseMediaPlayer` tears it down on pause and destroy. The play button only appears after
 * playback completes, letting the user replay.
 */
package com.valdano.cnsayin.views;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.AnimImageButton;
import com.valdano.cnsayin.models.Challenge;
import com.valdano.cnsayin.service.QueryService;

import java.io.File;
import java.io.IOException;

public class ChallengeViewFragment extends BaseFragment {
    private TextureView challengeVideoView;
    /**
     * Null whenever no player exists; the play button and `releaseMediaPlayer` both check this
     * before touching it.
     */
    private MediaPlayer mMediaPlayer;
    private TextView challengeDescriptionView;
    private TitleView challengeTitleView;
    private View rootView;
    private ImageButton mPlayButton;
    /**
     * Chosen once in `onCreateView` and reused by every player built on later resumes.
     */
    private Uri videoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the challengeTitle, challengeDescription, challengeId and challengeVideo keys
        // put in by the challenge list.
        Bundle args = getArguments();
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        QueryService queryService = new QueryService();

        // The video view is made as tall as the screen is wide, less twice the padding. Example:
        // 1080 px wide with 16 px padding gives 1080 - 32 = 1048.
        int widthPixels = displayMetrics.widthPixels;
        rootView = inflater.inflate(R.layout.fragment_challenge_view, container, false);
        challengeVideoView = (TextureView) rootView.findViewById(R.id.challenge_view_video);
        challengeDescriptionView = (TextView) rootView.findViewById(R.id.challenge_view_description);
        challengeTitleView = (TitleView) rootView.findViewById(R.id.challenge_view_title);

        challengeTitleView.setText(args.getString("challengeTitle"));
        challengeDescriptionView.setText(args.getString("challengeDescription"));
        // The cast applies to the dimension before doubling, so a 16.5 px padding becomes 16 and
        // then 32.
        int videoPadding = (int) getResources().getDimension(R.dimen.video_view_padding) * 2;
        int height = widthPixels - videoPadding;
        challengeVideoView.getLayoutParams().height = height;

        Challenge challenge = queryService.getChallengeForId(args.getString("challengeId"), getActivity());
        String filepath = challenge.getLocalVideoUrl();
        // The local file is preferred only when a non-empty file name is stored and that file
        // still exists in the app's files directory; in every other case the remote
        // `challengeVideo` URL is parsed.
        if (filepath != null && !filepath.equals("")) {
            File videoLocation = getActivity().getFileStreamPath(filepath);
            if (videoLocation.exists()) {
                videoUri = Uri.fromFile(videoLocation);
            } else {
                videoUri = Uri.parse(args.getString("challengeVideo"));
            }
        } else {
            videoUri = Uri.parse(args.getString("challengeVideo"));
        }

        mPlayButton = (ImageButton) rootView.findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays only an existing, idle player; a tap while it plays, or after an error
                // released it, does nothing.
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });

        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        AnimButton createVideoButton = (AnimButton) rootView.findViewById(R.id.challenge_view_create_video_button);
        createVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new CreateVideoFragment()).hideFooter());
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause so no video keeps decoding while the screen is
        // hidden; `onResume` builds a new one.
        releaseMediaPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after `super.onResume()` so each return to this screen plays the video again from
        // the start.
        prepareVideoView();
        ((MainActivity) getActivity()).hideFooter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }


    /**
     * Registers the listener that builds a player whenever the texture surface becomes available.
     */
    public void prepareVideoView () {
        challengeVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Surface s = new Surface(surface);
                try {
                    // Data source and surface must be set before `prepareAsync()`.
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(getActivity(), videoUri);
                    mMediaPlayer.setSurface(s);
                    // prepareAsync() keeps a streamed video from blocking the main thread. The
                    // prepared listener set below starts the video once it is ready. A video that
                    // cannot be opened or prepared releases the player and hides the play button.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Showing the button after completion lets the click handler restart
                            // the finished player.
                            mPlayButton.setVisibility(View.VISIBLE);
                        }
                    });
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                            mPlayButton.setVisibility(View.GONE);
                        }
                    });
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            releaseMediaPlayer();
                            mPlayButton.setVisibility(View.GONE);
                            // Returning true marks the error as handled, so `MediaPlayer` does not
                            // also call the completion listener, which would bring the play button
                            // back for a released player.
                            return true;
                        }
                    });
                } catch (IOException e) {
                    // Reached when `setDataSource` cannot open the URI; the half-built player is
                    // released and playback is not offered.
                    e.printStackTrace();
                    releaseMediaPlayer();
                    mPlayButton.setVisibility(View.GONE);
                }
                // The player holds the surface itself, so this reference is released here.
                s.release();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
        });
        // A surface that outlived the pause reports no new availability, so the player is built
        // on it now.
        if (challengeVideoView.isAvailable()) {
            challengeVideoView.getSurfaceTextureListener().onSurfaceTextureAvailable(challengeVideoView.getSurfaceTexture(),
                    challengeVideoView.getWidth(), challengeVideoView.getHeight());
        }
    }

    /**
     * Pauses, detaches the completion listener, resets and releases, then nulls the field so a
     * second call does nothing.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
