/*
 * Plays a bundled raw video and, when it finishes, hides it and replaces this screen with
 * AreYouReadyFragment, flagged to hide the footer and skip the back stack. onPause saves the
 * playback position, pauses and removes the completion listener. onResume seeks back to that
 * position and registers new listeners, and playback starts only once the player reports it is
 * prepared.
 */
package com.valdano.cnsayin.views;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;

public class SplashScreenFragment extends BaseFragment {

    private View rootView;
    private VideoView splashVideo;
    private MediaPlayer splashMediaPlayer;
    private int stopPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        splashVideo = (VideoView) rootView.findViewById(R.id.splashVideo);
        // Puts the video's surface above the rest of the window so it is not hidden behind other
        // views.
        splashVideo.setZOrderOnTop(true);
        splashVideo.setMediaController(null);
        // The android.resource URI combines the package name with the raw resource id so the video
        // can play straight from the app's own resources.
        splashVideo.setVideoURI(Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/" + R.raw.intro_video));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPosition = splashVideo.getCurrentPosition();
        splashVideo.pause();
        // Removing the listener keeps playback that ends while the screen is paused from
        // triggering the next screen.
        splashVideo.setOnCompletionListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // stopPosition starts at 0, so the first resume plays from the beginning and later resumes
        // continue where onPause stopped.
        splashVideo.seekTo(stopPosition);

        splashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Hiding the video first stops its surface, which sits on top, from covering the
                // next screen.
                splashVideo.setVisibility(View.GONE);
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new AreYouReadyFragment()).hideFooter().noBackStack());
            }
        });

        splashVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                splashMediaPlayer = mp;
                splashVideo.setVisibility(View.VISIBLE);
                splashMediaPlayer.start();
            }
        });
        ((MainActivity) getActivity()).hideFooter();
    }
}
