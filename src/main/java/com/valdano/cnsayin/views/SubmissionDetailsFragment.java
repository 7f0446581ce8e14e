/*
 * Previews the recorded video whose file name comes from the current shared submission, and offers
 * send, save, back and delete. onCreateView sizes the video and its masks from the screen width
 * and picks the send label from the user's age. For a new submission it also writes a PNG
 * thumbnail and stores the record in Realm. Playback follows the lifecycle: onResume calls
 * prepareVideoView to build a MediaPlayer on the TextureView's surface, and onPause and onDestroy
 * call releaseMediaPlayer. isSetInitialPreview makes the first completed seek pause the player on
 * a still frame until the overlay is tapped.
 */
package com.valdano.cnsayin.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.AnimImageButton;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.service.QueryService;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SubmissionDetailsFragment extends BaseFragment {

    private View rootView;
    private ImageButton videoOverlay;
    private TextureView challengeVideo;
    /**
     * Null whenever no player exists. It is created when the surface becomes available and cleared
     * in releaseMediaPlayer.
     */
    private MediaPlayer mMediaPlayer;
    private AnimButton sendOrParents;
    private Realm realm;
    private ChallengeSubmission challengeSubmission;
    private Uri videoUri;
    /**
     * Stays true until the first seek completes. The seek listener then pauses the player once,
     * and releaseMediaPlayer sets it back to true for the next prepare.
     */
    private boolean isSetInitialPreview = true;
    /**
     * Stays true when no arguments are given. Only a new submission gets a thumbnail written and
     * its record stored.
     */
    private boolean isNewSubmission = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dynamically pick the video dimensions and buttons
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int videoWidth = displayMetrics.widthPixels;
        // The cast applies to the dimension before doubling, so a padding of 24.5px gives 24 * 2 =
        // 48, covering the padding on both sides.
        int videoPadding = (int) getResources().getDimension(R.dimen.video_view_padding) * 2;
        // Example: width 1080 and padding 48 give a mask height of (1080 - 48) / 6 = 172 and a
        // video height of 172 * 8 = 1376, about 4/3 of the padded width.
        int calculatedMaskHeight = (videoWidth - videoPadding) / 6;
        int calculatedVideoHeight = calculatedMaskHeight * 8;
        // Continuing the example, a trash button 120px wide leaves 1080 - 48 - 120 = 912px for the
        // save and send buttons.
        int remainingButtonWidth = (int) (videoWidth - videoPadding - getResources().getDimension(R.dimen.trash_button_width));

        // Check to see if the submission is new or if this page was just loaded to handle save functionality
        if (getArguments() != null) {
            // A missing "isNew" key also counts as new.
            isNewSubmission = getArguments().getBoolean("isNew", true);
        }

        rootView = inflater.inflate(R.layout.fragment_submission_details, container, false);

        final TitleView previewTitle = (TitleView) rootView.findViewById(R.id.preview_title);
        final RelativeLayout videoPreviewContainer = (RelativeLayout) rootView.findViewById(R.id.video_preview_container);
        final RelativeLayout actionsContainer = (RelativeLayout) rootView.findViewById(R.id.actions_container);
        final FrameLayout maskTop = (FrameLayout) rootView.findViewById(R.id.videoPreviewMaskTop);
        final FrameLayout maskBottom = (FrameLayout) rootView.findViewById(R.id.videoPreviewMaskBottom);
        videoOverlay = (ImageButton) rootView.findViewById(R.id.video_overlay);
        challengeVideo = (TextureView) rootView.findViewById(R.id.submission_video);

        // The overlay gets the same height as the video so it covers the whole video.
        challengeVideo.getLayoutParams().height = calculatedVideoHeight;
        videoOverlay.getLayoutParams().height = calculatedVideoHeight;
        maskTop.getLayoutParams().height = calculatedMaskHeight;
        maskBottom.getLayoutParams().height = calculatedMaskHeight;

        // Get the rules to dynamically adjust based on the mask dimensions
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPreviewContainer.getLayoutParams();
        RelativeLayout.LayoutParams actionsParams = (RelativeLayout.LayoutParams) actionsContainer.getLayoutParams();
        // Both containers move up by one mask height, so they overlap the masks.
        params.setMargins(0, -calculatedMaskHeight, 0, 0);
        actionsParams.setMargins(0, -calculatedMaskHeight, 0, 0);
        videoPreviewContainer.setLayoutParams(params);
        actionsContainer.setLayoutParams(actionsParams);
        previewTitle.setText(getString(R.string.review_video_preview));

        final AnimButton saveButton = (AnimButton) rootView.findViewById(R.id.save_submission);
        sendOrParents = (AnimButton) rootView.findViewById(R.id.send_or_parents);

        // Adjust the width of the buttons
        saveButton.getLayoutParams().width = (int) (remainingButtonWidth * 0.4F);
        // With 912px left over, save gets (int) 364.8 = 364px and send gets (int) 547.2 = 547px.
        sendOrParents.getLayoutParams().width = (int) (remainingButtonWidth * 0.6F);

        // Get the current submission and prepare to show the video
        challengeSubmission = ChallengeSubmissionService.getChallengeSubmission();

        // Users under 18 see the parents label, and the click handler below makes the same age
        // check.
        if (ChallengeSubmissionService.getUserAge() < 18) {
            sendOrParents.setText(R.string.review_video_parents);
        } else {
            sendOrParents.setText(R.string.common_send_to_cn);
        }

        // Hide the save button if this submission can't be saved
        if (!ChallengeSubmissionService.isSaveable()) {
            // The button becomes invisible and unclickable but still takes up its space, so the
            // send button keeps its width.
            saveButton.setAlpha(0f);
            saveButton.setEnabled(false);
        }

        // Prepare and save the preview image to internal storage for preview use and upload
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            File video = getActivity().getFileStreamPath(challengeSubmission.getFileName() + ".mp4");
            videoUri = Uri.fromFile(video);
            mediaMetadataRetriever.setDataSource(getActivity(), videoUri);
            if (isNewSubmission) {
                // The thumbnail is saved under the video's name with .png, which is the file the
                // upload screen sends as the thumbnail.
                Bitmap videoPreview = mediaMetadataRetriever.getFrameAtTime();
                FileOutputStream out = getActivity().openFileOutput(challengeSubmission.getFileName() + ".png", Context.MODE_PRIVATE);
                videoPreview.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            mediaMetadataRetriever.release();

            // Save this submission to the database
            if (isNewSubmission) {
                Log.d("is new", " item");
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // Inserts the submission or overwrites the stored record that has the same primary
                // key.
                realm.copyToRealmOrUpdate(challengeSubmission);
                realm.commitTransaction();
                realm.close();
            }
        } catch (Exception e) {
            // Any failure while writing the thumbnail or saving is only logged, and the screen
            // still finishes building.
            e.printStackTrace();
        }

        // ====================================================
        // Set up cn upload or parent info button
        // ====================================================

        sendOrParents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChallengeSubmissionService.getUserAge() < 18) {
                    // Marks the flow as a parent's before opening age selection. Adults go
                    // straight to the name entry screen.
                    ChallengeSubmissionService.setIsParent(true);
                    ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new AgeSelectionFragment()));
                } else {
                    ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalNameEntryFragment()));
                }
            }
        });

        // ====================================================
        // Set up for the save button
        // Since the challenge has already been saved and we have the submission info saved
        // Pass the user to the next iteration of the app
        // ====================================================
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new ChallengeListFragment()).hideFooter());
            }
        });

        // ====================================================
        // Set up for the back buttons
        // ====================================================
        final AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // ====================================================
        // Set up for the delete button
        // Confirm with the user, then delete the files and record entry
        // ====================================================
        final AnimImageButton deleteButton = (AnimImageButton) rootView.findViewById(R.id.delete_submission);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_title))
                        .setMessage(getString(R.string.delete_message))
                        .setPositiveButton(getString(R.string.delete_confirmation), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both files are deleted by name. Context.deleteFile returns false
                                // instead of throwing when a file is missing.
                                getActivity().deleteFile(challengeSubmission.getFileName() + ".mp4");
                                getActivity().deleteFile(challengeSubmission.getFileName() + ".png");

                                // Delete from db
                                QueryService queryService = new QueryService();
                                // The stored record is looked up by the same file name used to
                                // save it.
                                ChallengeSubmission currentSubmission = queryService.getChallengeSubmissionFromFileName(challengeSubmission.getFileName(), getActivity());
                                realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                // A submission whose record was never stored has only its files.
                                if (currentSubmission != null) {
                                    currentSubmission.deleteFromRealm();
                                }
                                realm.commitTransaction();
                                // Once the transaction is committed and the instance closed, the
                                // whole back stack is popped, so no screen can show the deleted
                                // video.
                                realm.close();

                                // Return to the first screen
                                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }).setNegativeButton(getString(R.string.delete_cancel), null).show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause releases the player, so a new one has to be built.
        prepareVideoView();
        ((MainActivity) getActivity()).showFooter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the decoder while the screen is hidden. onDestroy calls this
        // again, which only clears the flag and listener because the player is already null.
        releaseMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    public void prepareVideoView() {
        challengeVideo.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the TextureView's surface so the MediaPlayer can draw frames into it.
                Surface s = new Surface(surface);
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(getActivity(), videoUri);
                    mMediaPlayer.setSurface(s);
                    mMediaPlayer.prepare();

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After playback ends, the player moves back to 1000 ms and the play
                            // overlay shows again. The flag is already false, so this seek does
                            // not pause anything.
                            mMediaPlayer.seekTo(1000);
                            videoOverlay.setVisibility(View.VISIBLE);
                        }
                    });

                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                            // This first seek to 1000 ms completes while isSetInitialPreview is
                            // still true, so the seek listener pauses on the frame at one second
                            // as a still preview.
                            mMediaPlayer.seekTo(1000);
                        }
                    });

                    videoOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoOverlay.setVisibility(View.GONE);
                            // Replays from the start. The flag is already cleared, so completing
                            // this seek does not pause.
                            mMediaPlayer.seekTo(0);
                            mMediaPlayer.start();
                        }
                    });

                    mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (isSetInitialPreview) {
                                mMediaPlayer.pause();
                                isSetInitialPreview = false;
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // A video that cannot be prepared leaves no player to start or pause.
                    releaseMediaPlayer();
                }
                // The player holds the surface itself, so this reference is released here.
                s.release();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // A surface that outlived the pause reports no new availability, so the player is built
        // on it now.
        if (challengeVideo.isAvailable()) {
            challengeVideo.getSurfaceTextureListener().onSurfaceTextureAvailable(challengeVideo.getSurfaceTexture(),
                    challengeVideo.getWidth(), challengeVideo.getHeight());
        }
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The completion listener is removed before reset so an ending video cannot seek a
            // player that is being torn down.
            mMediaPlayer.pause();
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isSetInitialPreview = true;
        // Clearing the overlay listener keeps a tap, once the player is gone, from calling into
        // the now-null mMediaPlayer.
        videoOverlay.setOnClickListener(null);
    }
}
