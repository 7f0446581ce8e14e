/*
 * Lets the user pick an age and then moves on to the next screen, with an intro video laid over it
 * on first use or on request. Ages run from 18 for a parent, otherwise from 1, up to 100, in a
 * list whose container height is driven by a spring. Opening the list shrinks and fades the replay
 * button through a second spring, and picking an age reverses both. The video grows from zero
 * scale through a third spring once its player is prepared, and starts when fully grown; a
 * backdrop tap, the end of playback or onPause closes it. Submit checks permissions before
 * launching the parent or child screen.
 */
package com.valdano.cnsayin.views;

import android.Manifest;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.adaptors.AgeSelectAdapter;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.PermissionHelper;
import com.valdano.cnsayin.service.ChallengeSubmissionService;

import java.util.ArrayList;

public class AgeSelectionFragment extends BaseFragment {

    private RelativeLayout introVideoBackdrop;
    private VideoView introVideo;
    private ImageView howOldImage;
    private AnimButton selectAgeBtn,
                       ageSubmitButton,
                       replayVideoButton;
    private ListView selectAgeListView;
    private ArrayList<Object> ageItemsList;
    private AgeSelectAdapter adapter;
    private String userAge;
    private SpringSystem springSystem;
    private Spring listViewSpring,
           fadeOutSpring,
           videoSpring;
    private View rootView;
    private Fragment thisFragment;
    private LinearLayout ageListViewContainer;
    private SharedPreferences settings;
    /**
     * The same preferences file holds the "viewed_intro_video" flag that decides whether the video
     * plays when this screen opens.
     */
    private String PREFS_NAME = "FirstUsePrefs";
    private int videoWidth,
                videoMargin;
    private MediaPlayer introVideoMediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        thisFragment = this;
        rootView = inflater.inflate(R.layout.fragment_age_selection, container, false);

        int AGE_START;

        if(ChallengeSubmissionService.isParent()) {
            AGE_START = 18;

        } else {
            AGE_START = 1;
        }

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        videoWidth = displayMetrics.widthPixels;
        // The cast applies to the dimension before the doubling, so a 16.5px margin becomes 16 * 2
        // = 32 pixels for both sides together.
        videoMargin = (int) getResources().getDimension(R.dimen.intro_video_margin) * 2;

        settings = getActivity().getSharedPreferences(PREFS_NAME, 0);

        howOldImage = (ImageView)rootView.findViewById(R.id.how_old_image);
        selectAgeBtn = (AnimButton)rootView.findViewById(R.id.agebtn);
        selectAgeListView = (ListView)rootView.findViewById(R.id.agelistview);
        ageListViewContainer = (LinearLayout)rootView.findViewById(R.id.agelistviewcontainer);
        ageSubmitButton = (AnimButton)rootView.findViewById(R.id.age_select_submit);
        replayVideoButton = (AnimButton)rootView.findViewById(R.id.age_select_replay_video);
        introVideo = (VideoView)rootView.findViewById(R.id.intro_video);
        introVideoBackdrop = (RelativeLayout)rootView.findViewById(R.id.intro_video_backdrop);

        introVideo.setVideoURI(Uri.parse("android.resource://"+getActivity().getApplicationContext().getPackageName()+"/"+R.raw.intro_video));
        // The video height follows the screen width minus both margins, e.g. 1080 - 32 = 1048px on
        // a 1080px-wide screen.
        introVideo.getLayoutParams().height = videoWidth - videoMargin;

        //Create list items
        ageItemsList = new ArrayList<>();
        // Inclusive bounds give 100 items for a child (1 to 100) or 83 for a parent (18 to 100);
        // the items are boxed Integers, which the click listener casts back.
        for (int i=AGE_START; i <= 100; i++) {
            ageItemsList.add(i);
        }

        adapter = new AgeSelectAdapter(getActivity(), ageItemsList);

        selectAgeListView.setAdapter(adapter);
        selectAgeListView.setOnItemClickListener(new AgeClickListener());
        // The list is sized to four button heights, the same height listViewSpring opens the
        // container to.
        selectAgeListView.getLayoutParams().height = (int)getResources().getDimension(R.dimen.cn_button_height) * 4;

        springSystem = SpringSystem.create();

        // Tension 200 and friction 15 drive the list and replay-button springs, while the video
        // uses a softer 50 and 10.
        SpringConfig config = new SpringConfig(200, 15);

        listViewSpring = springSystem.createSpring().setSpringConfig(config);
        // Starts at 100, meaning full size, and clamping keeps it from overshooting past its
        // targets of 0 and 100.
        fadeOutSpring = springSystem.createSpring().setSpringConfig(config).setOvershootClampingEnabled(true).setCurrentValue(100);
        videoSpring = springSystem.createSpring().setSpringConfig(new SpringConfig(50, 10)).setOvershootClampingEnabled(true);

        listViewSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // The spring value is the container height in pixels, moving between 0 and four
                // button heights.
                int value = (int)spring.getCurrentValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ageListViewContainer.getLayoutParams();
                params.height = value;
                ageListViewContainer.setLayoutParams(params);
            }
        });

        fadeOutSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float initialHeight = getResources().getDimension(R.dimen.cn_button_height);
                // The value is a percentage truncated to whole steps of 1%, e.g. 50 gives 0.5, so
                // the replay button is drawn at half height and half opacity.
                float value = (int)spring.getCurrentValue() / 100f;
                int percentageHeight = (int) (initialHeight * value);
                replayVideoButton.getLayoutParams().height = percentageHeight;
                replayVideoButton.setAlpha(value);
            }
        });

        videoSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (int)spring.getCurrentValue();
                float percentageValue = value / 100;
                introVideo.setScaleX(percentageValue);
                introVideo.setScaleY(percentageValue);
                // Playback starts only once the scale-up settles at exactly 100%. The value is
                // truncated to an int, so overshoot clamping lets it land on 100. The VideoView
                // starts it, as the player it held before a close may have been released with its
                // surface.
                if(percentageValue == 1) {
                    introVideo.start();
                }
            }
        });

        selectAgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamping is off while opening so the list bounces past four rows, and is turned
                // back on when closing so the height cannot overshoot below 0, where -1 and -2 are
                // the layout constants for match-parent and wrap-content.
                listViewSpring.setOvershootClampingEnabled(false);
                listViewSpring.setEndValue(4.0f * getResources().getDimension(R.dimen.cn_button_height));
                fadeOutSpring.setEndValue(0);
            }
        });

        ageSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] PERMISSIONS = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                int PERMISSION_ALL = 1;

                // Request code 1; when any permission is missing, only the request is made and no
                // screen is launched on this click.
                if(!PermissionHelper.hasPermissions(getActivity(), PERMISSIONS)){
                    PERMISSIONS = PermissionHelper.buildPermissionArray(getActivity(), PERMISSIONS);
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);

                } else {
                    // A parent goes to the submission details on the back stack, while a child
                    // goes to the challenge list with the footer hidden and no back stack entry.
                    if(ChallengeSubmissionService.isParent()) {
                        ((MainActivity)getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new SubmissionDetailsFragment()));
                    } else {
                        ((MainActivity)getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter().noBackStack());
                    }

                }
            }
        });

        introVideoBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeIntroVideo();
            }
        });

        replayVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroVideo();
            }
        });

        // The first prepare stores the player and starts the grow spring; on a replay,
        // showIntroVideo sees the stored player and starts the spring itself.
        introVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
           @Override
           public void onPrepared(MediaPlayer mp) {
               introVideoMediaPlayer = mp;
               videoSpring.setEndValue(100);
           }
        });

        // The flag is written as soon as the video is first shown, not when it ends, so leaving
        // mid-video still counts as viewed; commit writes it synchronously.
        if(settings.getBoolean("viewed_intro_video", false)) {
            ((MainActivity)getActivity()).showFooter();
        } else {
            showIntroVideo();
            settings.edit().putBoolean("viewed_intro_video", true).commit();
        }

        if(ChallengeSubmissionService.isParent()) {
            setParentImages();
        }

        return rootView;
    }

    private class AgeClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the rows currently on screen are reset to teal; the chosen position is also
            // handed to the adapter.
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View v = parent.getChildAt(i);
                v.setBackgroundColor(getResources().getColor(R.color.teal));
            }

            adapter.setActivePosition(position);
            // The item is the boxed Integer from ageItemsList, so the cast holds; the age goes to
            // the shared submission service and becomes the button label.
            ChallengeSubmissionService.setUserAge((Integer)parent.getItemAtPosition(position));
            userAge = parent.getItemAtPosition(position).toString();
            view.setBackgroundColor(getResources().getColor(R.color.yellow));
            selectAgeBtn.setText(userAge);
            ageSubmitButton.setEnabled(true);

            // Mirrors the selectAgeBtn handler in reverse: the list collapses to 0 with clamping
            // on and the replay button grows back to full size.
            listViewSpring.setOvershootClampingEnabled(true);
            listViewSpring.setEndValue(0);
            fadeOutSpring.setEndValue(100);
        }
    }

    private void setParentImages() {
        howOldImage.setImageResource(R.drawable.how_old_parent);
    }

    private void showIntroVideo() {
        // The completion listener is set on each show and cleared in closeIntroVideo, so only a
        // video that is showing closes itself at its end.
        introVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closeIntroVideo();
            }
        });

        ((MainActivity)getActivity()).hideFooter();
        // Resetting the scale and the spring to 0 makes every show grow from nothing, and both
        // buttons stay disabled while the video is up.
        introVideo.seekTo(0);
        introVideo.setScaleX(0);
        introVideo.setScaleY(0);
        videoSpring.setCurrentValue(0);
        selectAgeBtn.setEnabled(false);
        replayVideoButton.setEnabled(false);
        introVideoBackdrop.setVisibility(View.VISIBLE);

        if(introVideoMediaPlayer != null) {
            videoSpring.setEndValue(100);
        }
    }

    private void closeIntroVideo() {
        introVideo.setOnCompletionListener(null);
        introVideo.pause();
        introVideoBackdrop.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showFooter();
        selectAgeBtn.setEnabled(true);
        replayVideoButton.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video is paused and the footer and buttons restored whenever the fragment pauses,
        // even if the video was already closed.
        closeIntroVideo();
    }
}
