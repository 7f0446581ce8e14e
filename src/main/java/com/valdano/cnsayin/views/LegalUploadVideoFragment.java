package com.valdano.cnsayin.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.models.ChallengeSubmissionResponse;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.service.QueryService;
import com.valdano.cnsayin.service.RestClient;

import io.realm.Realm;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Submits the challenge record, then uploads the video and its thumbnail under the returned video
 * id. The record is marked submitted only after the video upload succeeds.
 */
public class LegalUploadVideoFragment extends BaseFragment {

    AnimationDrawable logoAnimation;
    private View rootView;
    private ImageView cnLogo;
    private LinearLayout uploadAnimContainer;
    private Context activity;
    private AlertDialog alertDialog;
    private Animation fadeOut;
    private ChallengeSubmission challengeSubmission;
    /**
     * A fresh copy of the shared submission that carries only the fields the submit call sends.
     */
    private ChallengeSubmission challengeSubmissionLoaded;
    /**
     * Set when the upload finishes while the screen is not resumed, so onResume returns to the
     * first screen instead.
     */
    private boolean uploadComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_legal_upload_video, container, false);
        // The context is kept for the upload callbacks, which read files after the network call
        // returns.
        activity = getActivity();

        // Set up for CN logo animation during loading section
        cnLogo = (ImageView) rootView.findViewById(R.id.cnLogo);
        uploadAnimContainer = (LinearLayout) rootView.findViewById(R.id.upload_anim_container);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        int logoWidth = cnLogo.getLayoutParams().width;
        // Keeps the logo's aspect ratio. A width of 200 gives a height of 116.
        cnLogo.getLayoutParams().height = (int) (logoWidth * 0.581);
        cnLogo.setBackgroundResource(R.drawable.logo_animation);
        logoAnimation = (AnimationDrawable) cnLogo.getBackground();
        // The logo animation runs until completeUpload or handleError stops it.
        logoAnimation.start();

        // Prepare the submission service call.  This does not flag the video as submitted.
        // That happens after the video is successfully uploaded
        challengeSubmission = ChallengeSubmissionService.getChallengeSubmission();

        challengeSubmissionLoaded = new ChallengeSubmission();
        challengeSubmissionLoaded.setAuthFirstName(challengeSubmission.getAuthFirstName());
        challengeSubmissionLoaded.setAuthLastName(challengeSubmission.getAuthLastName());
        challengeSubmissionLoaded.setSubjectFirstName(challengeSubmission.getSubjectFirstName());
        challengeSubmissionLoaded.setSubjectLastName(challengeSubmission.getSubjectLastName());
        challengeSubmissionLoaded.setEmailAddress(challengeSubmission.getEmailAddress());
        challengeSubmissionLoaded.setChallengeId(challengeSubmission.getChallengeId());
        challengeSubmissionLoaded.setChallengeTitle(challengeSubmission.getChallengeTitle());
        challengeSubmissionLoaded.setFileName(challengeSubmission.getFileName());

        // A failure at this step skips both uploads and shows the error dialog.
        RestClient.get().submitChallenge(challengeSubmissionLoaded, new Callback<ChallengeSubmissionResponse>() {

            @Override
            public void success(ChallengeSubmissionResponse challengeSubmissionResponse, Response response) {
                // Once we get the videoId, get the video and thumbnail and upload them
                File video = activity.getFileStreamPath(challengeSubmission.getFileName() + ".mp4");
                // These are the same names SubmissionDetailsFragment writes: file name plus ".mp4"
                // or ".png".
                File image = activity.getFileStreamPath(challengeSubmission.getFileName() + ".png");

                uploadVideoAndThumbnail(video, image, challengeSubmissionResponse.getVideoId());
            }

            @Override
            public void failure(RetrofitError error) {
                // The submission call failed, handle an error
                handleError();
            }
        });

        return rootView;
    }

    /**
     * The video and thumbnail uploads start together. Only the video result moves the flow on.
     */
    private void uploadVideoAndThumbnail(File video, File image, String videoId) {
        RestClient.get().submitVideo(new TypedFile("video/*", video), videoId, new Callback<Response>() {
            @Override
            public void success(Response uploadResponse, Response response) {
                // Video uploaded successfully
                QueryService queryService = new QueryService();
                // The submission is looked up again by file name so that the stored record is the
                // one flagged.
                ChallengeSubmission currentSubmission = queryService.getChallengeSubmissionFromFileName(challengeSubmission.getFileName(), activity);
                Realm realm = Realm.getDefaultInstance();
                // The flag change must happen inside a Realm transaction on the default instance.
                realm.beginTransaction();
                currentSubmission.setIsSubmitted(true);
                realm.copyToRealmOrUpdate(currentSubmission);
                realm.commitTransaction();
                realm.close();
                completeUpload();
            }

            @Override
            public void failure(RetrofitError error) {
                // Something happened during the video upload
                handleError();
            }
        });
        RestClient.get().submitThumbnail(new TypedFile("image/png", image), videoId, new Callback<Response>() {
            // The thumbnail upload result is ignored
            @Override
            public void success(Response uploadResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Resets the logo to its first frame, sets the ready flag, and clears the whole back stack to
     * return to the first screen. Away from the screen that waits until it resumes.
     */
    private void completeUpload() {
        logoAnimation.stop();
        logoAnimation.selectDrawable(0);
        uploadAnimContainer.startAnimation(fadeOut);
        ChallengeSubmissionService.setShouldShowReady(true);
        if (isResumed()) {
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            uploadComplete = true;
        }
    }

    /**
     * Every failure lands here. Continue clears the back stack, so the user starts over from the
     * first screen. A user who already went back is not shown the error.
     */
    private void handleError() {
        if (!isAdded()) {
            return;
        }
        logoAnimation.stop();
        logoAnimation.selectDrawable(0);

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.upload_complete_error_header))
                .setMessage(getString(R.string.upload_complete_error_text))
                .setPositiveButton(getString(R.string.common_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Send to the first screen
                        getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed on pause so it is not left attached when the fragment leaves the
        // screen.
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        fadeOut.setAnimationListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideFooter();
        if (uploadComplete) {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
