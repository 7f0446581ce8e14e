/*
 * Records a video as a series of clips, each a VideoChunk from VideoChunker, with MediaManager
 * driving the camera preview inside videoHolder. A record tap starts a clip. After a short delay,
 * a Handler loop grows the progress bar until the user stops or the chunker reports full, and
 * stopRecording then keeps or discards the clip. The delete button pops the last clip and animates
 * the bar, bookmark and button back. The next button concatenates all clips, stores the shared
 * filename on the current submission and opens SubmissionDetailsFragment. The camera is released
 * on pause and destroy, stopping any clip in progress, and is rebuilt on resume with the last
 * chosen camera.
 */
package com.valdano.cnsayin.views;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimImageButton;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.video.MediaManager;
import com.valdano.cnsayin.video.VideoChunk;
import com.valdano.cnsayin.video.VideoChunker;

import io.realm.Realm;

import java.util.UUID;

public class CreateVideoFragment extends BaseFragment {

    private static final int MIN_RECORD_TIME = 1000; //in milliseconds
    /**
     * Interval between progress bar redraws while a clip is being timed.
     */
    private static final int PROGRESS_BAR_REFRESH_TIME = 50; //in milliseconds
    /**
     * Wait after record() starts before the clip is timed and the record button is re-enabled.
     */
    private static final int RECORD_DELAY_TIME = 600; //in milliseconds
    private View rootView;
    private String filename;

    //M E D I A
    private MediaManager mediaManager;
    private VideoChunker videoChunker;
    /**
     * Starts at -1 and then holds whatever swapCameras() returned, so a MediaManager rebuilt in
     * onResume reopens the same camera.
     */
    private int currentCamera = -1;
    /**
     * Set when a clip starts and reset after the delay; stopRecording stores the current time
     * minus this as the clip length.
     */
    private long recordStartTime;
    /**
     * Carries both the delayed start and the progress loop, so clearing its callbacks cancels
     * either one.
     */
    private Handler recordingHandler;

    //V I E W S
    private FrameLayout videoHolder;
    private ImageButton bypassViewButton;
    private AnimImageButton backButton;
    private AnimImageButton swapButton;
    private Button recordButton;
    private ImageButton deleteButton;
    private FrameLayout progressBarLayout;
    private FrameLayout progressBar;
    private View progressBarBookmark;
    private View recordSquare;

    //A N I M A T I O N S
    private SpringSystem springSystem;
    private Spring recordSquareAnimation;
    private Spring recordCircleAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int videoWidth = displayMetrics.widthPixels;
        int videoPadding = (int) getResources().getDimension(R.dimen.video_view_padding) * 2;
        // Example: a 1080 px wide screen with 30 px of padding per side gives (1080 - 60) / 6 =
        // 170 px masks and a 170 * 8 = 1360 px tall preview. The float from getDimension is
        // truncated before it is doubled.
        int maskHeight = (videoWidth - videoPadding) / 6;
        int videoHeight = maskHeight * 8;

        float scaleFactor = 1.0f;
        float maxVideoHeight = 0.73f * displayMetrics.heightPixels;
        if (maxVideoHeight < videoHeight) {
            // The preview may take at most 73% of the screen height. On a 1600 px tall screen the
            // limit is 1168, so adjustPercent is 192 / 1360, about 0.141, and both preview sides
            // shrink to about 85.9%, roughly 928 x 1168.
            float adjustPercent = (videoHeight - maxVideoHeight) / videoHeight;
            scaleFactor = (1.0f - adjustPercent);
        }

        // Views, springs, filename and chunker are built only once per fragment instance and
        // reused when the view is recreated; the sizes computed above are applied only on this
        // first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_create_video, container, false);

            //find views
            TitleView titleText = (TitleView) rootView.findViewById(R.id.titleText);
            RelativeLayout videoPreviewContainer = (RelativeLayout) rootView.findViewById(R.id.video_preview_container);
            FrameLayout maskTop = (FrameLayout) rootView.findViewById(R.id.videoPreviewMaskTop);
            FrameLayout maskBottom = (FrameLayout) rootView.findViewById(R.id.videoPreviewMaskBottom);

            titleText.setText(getString(R.string.create_video_title));

            // One random name per fragment instance; the chunker uses it for its clips and the
            // next button stores it on the submission.
            filename = UUID.randomUUID().toString();

            videoHolder = (FrameLayout) rootView.findViewById(R.id.videoPreview);
            videoHolder.getLayoutParams().height = Math.round(videoHeight * scaleFactor);
            videoHolder.getLayoutParams().width = Math.round(videoWidth * scaleFactor);
            // The masks keep the unscaled height, and the negative top margin pulls the preview
            // container up by one mask height.
            maskTop.getLayoutParams().height = maskHeight;
            maskBottom.getLayoutParams().height = maskHeight;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPreviewContainer.getLayoutParams();
            params.setMargins(0, -maskHeight, 0, 0);
            videoPreviewContainer.setLayoutParams(params);

            bypassViewButton = (ImageButton) rootView.findViewById(R.id.next);
            backButton = (AnimImageButton) rootView.findViewById(R.id.back);
            swapButton = (AnimImageButton) rootView.findViewById(R.id.swap);
            recordButton = (Button) rootView.findViewById(R.id.record);
            deleteButton = (ImageButton) rootView.findViewById(R.id.delete);
            progressBar = (FrameLayout) rootView.findViewById(R.id.progressBar);
            progressBarLayout = (FrameLayout) rootView.findViewById(R.id.progressBarLayout);
            progressBarLayout.getLayoutParams().width = Math.round(videoWidth * scaleFactor);
            progressBarBookmark = rootView.findViewById(R.id.progressBarBookmark);
            recordSquare = rootView.findViewById(R.id.record_square);

            //Spring Animations
            springSystem = SpringSystem.create();
            // Rebound tension 200 and friction 15, shared by both record button springs.
            SpringConfig config = new SpringConfig(200, 15);
            recordSquareAnimation = springSystem.createSpring()
                    .setSpringConfig(config);
            recordCircleAnimation = springSystem.createSpring()
                    .setSpringConfig(config);

            //initialize videochunker and media manager
            videoChunker = new VideoChunker(getActivity(), filename);
            mediaManager = new MediaManager(getActivity(), videoHolder, currentCamera);

            // Hidden when the manager reports that cameras cannot be swapped.
            if (!mediaManager.canSwapCameras()) {
                swapButton.setVisibility(View.GONE);
            }

            //set listeners
            swapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCamera = mediaManager.swapCameras();
                }
            });

            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles on the manager's own recording state; because it is
                    // disabled during the start delay, a tap to stop can only come after that
                    // wait.
                    if (mediaManager.isRecording()) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                }
            });

            //delete (x) button is not visible at first, but if recording stops, it will appear
            //when its clicked, the last clip will be deleted. While hidden it is also disabled.
            deleteButton.setEnabled(false);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLastChunk();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            });

            bypassViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //concat the chunks into a single video
                    videoChunker.concat();

                    //set the file name for the submission video
                    Realm realm = Realm.getDefaultInstance();
                    // The setter runs inside a write transaction on the default Realm instance,
                    // which is closed straight after the commit.
                    realm.beginTransaction();
                    ChallengeSubmissionService.getChallengeSubmission().setFileName(filename);
                    realm.commitTransaction();
                    realm.close();
                    // Marks the submission as ready to be saved.
                    ChallengeSubmissionService.setIsSaveable(true);

                    ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new SubmissionDetailsFragment()));
                }
            });

            recordSquareAnimation.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // The (int) cast truncates before dividing, so scale moves in 0.01 steps: an
                    // end value of 220 gives 2.2, 80 gives 0.8 and 100 gives 1.0.
                    float value = (int) spring.getCurrentValue() / 100f;
                    recordSquare.setScaleX(value);
                    recordSquare.setScaleY(value);
                }
            });

            recordCircleAnimation.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (int) spring.getCurrentValue() / 100f;
                    recordButton.setScaleX(value);
                    recordButton.setScaleY(value);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here first stops any clip in progress, so its length and chunk are settled
        // before the camera is freed.
        releaseMediaManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null after a pause released it, and then rebuilt with the last camera index; on the
        // first resume the manager from onCreateView is used.
        if (mediaManager == null) {
            mediaManager = new MediaManager(getActivity(), videoHolder, currentCamera);
        }
        // The preview is started again on every resume.
        mediaManager.initPreview();

        //hide footer
        ((MainActivity) getActivity()).hideFooter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaManager();
    }

    /***
     * Detach the root view from its parent when the view is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // The cached rootView still has its old parent, and clearing that parent lets the next
            // onCreateView return the same view. This removes all of the parent's children, not
            // only rootView.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    //R E C O R D   S E C T I O N

    public void startRecording() {

        //ensure that there's only one timed recording event at a time
        if (recordingHandler != null) {
            // Cancels any delayed start or progress loop left over from an earlier clip.
            recordingHandler.removeCallbacksAndMessages(null);
        }

        //animate the rec button
        recordSquareAnimation.setEndValue(220);
        recordCircleAnimation.setEndValue(80);

        //update ui for recording
        bypassViewButton.setEnabled(false);
        // Read before add() below, so the bookmark marks where the new clip begins.
        animateProgressBarBookmark(videoChunker.getPercentComplete(), false);
        swapButton.setEnabled(false);
        // Stays disabled until the delayed runnable re-enables it.
        recordButton.setEnabled(false);
        recordButton.setText(getString(R.string.create_video_stop));
        // The delete button is hidden and disabled for the whole clip.
        deleteButton.setAlpha(0f);
        deleteButton.setEnabled(false);

        //create a new videochunk
        VideoChunk vc = videoChunker.add();

        //start the camera
        mediaManager.record(vc.getPath());

        //wait before timing the clip and re-enabling the record button
        // A stop during the wait, such as on pause, then measures from here rather than from an
        // earlier clip.
        recordStartTime = System.currentTimeMillis();
        recordingHandler = new Handler();
        recordingHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Timing restarts after the wait, so neither the progress bar nor the stored
                // length counts RECORD_DELAY_TIME.
                recordStartTime = System.currentTimeMillis();

                recordButton.setEnabled(true);

                //redraw the progress bar every 50ms until recording stops
                recordingHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Example: a 1000 px wide preview at 0.25 complete gives a 250 px bar. The
                        // percentage comes from the chunker for this clip's elapsed time.
                        int maxWidth = videoHolder.getWidth();
                        long time = System.currentTimeMillis() - recordStartTime;
                        double percentComplete = videoChunker.getPercentComplete(time);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                        params.width = (int) (maxWidth * percentComplete);
                        progressBar.setLayoutParams(params);

                        // Once the chunker reports full, the clip stops by itself instead of
                        // posting another redraw.
                        if (percentComplete >= 1) {
                            stopRecording();
                        } else {
                            recordingHandler.postDelayed(this, PROGRESS_BAR_REFRESH_TIME);
                        }

                    }
                });
            }
        }, RECORD_DELAY_TIME);
    }

    public void stopRecording() {

        //animate the rec button
        recordSquareAnimation.setEndValue(100);
        recordCircleAnimation.setEndValue(100);

        // Cancels the pending start or progress loop so neither runs after the stop.
        recordingHandler.removeCallbacksAndMessages(null);

        // The newest chunk takes the time elapsed since recordStartTime as its length.
        videoChunker.peek().setLength(System.currentTimeMillis() - recordStartTime);

        // Places the delete button at the end of the recorded portion and fades it in; alpha 1
        // also enables it.
        animateDeleteButton(videoChunker.getPercentComplete(), 1);

        //update ui for stopped recording.
        bypassViewButton.setVisibility(View.VISIBLE);
        bypassViewButton.setEnabled(true);
        recordButton.setText("REC");

        //if the recording stopped successfully we keep the chunk,
        //otherwise we delete it.
        if (mediaManager != null && mediaManager.stopRecording()) {

            //the video is full so the record button isn't needed.
            if (videoChunker.getPercentComplete() == 1) {
                recordButton.setEnabled(false);
            }

        } else {
            deleteLastChunk();
        }
    }

    public void deleteLastChunk() {
        // Removes the newest chunk; that frees room to record again, so record is re-enabled.
        videoChunker.pop();
        recordButton.setEnabled(true);
        int deleteButtonAlpha = 1;

        // With no clips left, swap is re-enabled, next is hidden, and the delete button fades out
        // and, through animateDeleteButton, is disabled.
        if (videoChunker.getCount() == 0) {
            //no chunks left, reset the ui
            swapButton.setEnabled(true);
            bypassViewButton.setVisibility(View.GONE);
            deleteButtonAlpha = 0;
        }

        //animate the extra removal
        animateProgressBarBookmark(videoChunker.getPercentCompleteExcludeLast(), true);
        animateProgressBar(videoChunker.getPercentComplete());
        animateDeleteButton(videoChunker.getPercentComplete(), deleteButtonAlpha);
    }

    public void animateProgressBar(double percentComplete) {

        int maxWidth = videoHolder.getWidth();

        // Animates from the bar's current width to the target over 200 ms; for example, a 1000 px
        // preview at 0.4 goes to 400 px.
        ValueAnimator anim = ValueAnimator.ofInt(progressBar.getWidth(), (int) (maxWidth * percentComplete));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = val;
                progressBar.setLayoutParams(params);

                //update delete button position
                int buttonWidth = deleteButton.getWidth();
                // Keeps the delete button's right edge on the bar's end; with a 60 px button and a
                // 400 px bar it sits at 340.
                deleteButton.setTranslationX(val - buttonWidth);
            }

        });

        anim.setDuration(200).start();
    }

    public void animateProgressBarBookmark(double percentComplete, boolean delayed) {
        int maxWidth = videoHolder.getWidth();
        // Aligns the bookmark's right edge with the target. The clamp keeps it at the left edge
        // when the target is narrower than the bookmark, e.g. 20 - 30 = -10 becomes 0.
        float finalTranslation = (int) (maxWidth * percentComplete) - progressBarBookmark.getWidth();
        finalTranslation = Math.max(0, finalTranslation);

        progressBarBookmark.animate()
                .setStartDelay(delayed ? 200 : 0)
                .setDuration(200)
                .translationX(finalTranslation);
    }

    public void animateDeleteButton(double percentComplete, int alpha) {

        int maxWidth = videoHolder.getWidth();

        float finalTranslation = (float) (maxWidth * percentComplete);
        finalTranslation -= deleteButton.getWidth();

        // The position jumps at once; only the alpha fades over 200 ms.
        deleteButton.setTranslationX(finalTranslation);
        deleteButton.animate().setDuration(200).alpha(alpha);
        // Enabled only when fading in to full opacity, so a hidden button cannot be tapped.
        deleteButton.setEnabled(alpha == 1);

    }

    /**
     * If media manager is not null, stop recording as the stop button does, and release the camera.
     */
    public void releaseMediaManager() {
        if (mediaManager != null) {
            if (mediaManager.isRecording()) {
                stopRecording();
            }
            mediaManager.releaseCamera();
            // onResume builds a new manager when it finds this null.
            mediaManager = null;
        }
    }
}
