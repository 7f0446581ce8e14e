/*
 * Lists the user's live challenges and their saved submissions as two panels that slide sideways
 * in place of each other, plus a "ready" image that can slide in over both. Challenges and
 * submissions are read from Realm when the view is created; challenges whose end date has passed
 * are left out and their local video file is deleted. Rebound springs drive each panel's
 * horizontal translation, and `viewChallengeList`, `viewMyChallenges` and `viewReadyImageView` set
 * spring start and end values to choose which panel is on screen. The `isChallenges` field and the
 * static flags in `ChallengeSubmissionService` together decide which panel shows first and whether
 * a switch animates. Tapping a row stores the current submission in that service before launching
 * the next fragment through `MainActivity`.
 */
package com.valdano.cnsayin.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.adaptors.ChallengeAdapter;
import com.valdano.cnsayin.adaptors.ChallengeSubmissionAdapter;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimView;
import com.valdano.cnsayin.models.Challenge;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.utils.DisplayUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

public class ChallengeListFragment extends BaseFragment {
    private View rootView;
    private RealmResults<ChallengeSubmission> challengeSubmissions;
    private RealmResults<Challenge> challenges;
    private ChallengeAdapter challengeAdapter;
    private ChallengeSubmissionAdapter challengeSubmissionAdapter;
    private RecyclerView challengesRecyclerView;
    private RecyclerView challengeSubmissionsRecyclerView;
    private ImageView readyImageView;
    private AnimView myChallengesButton;
    private AnimView challengeListButton;
    /**
     * One spring per movable view, all created from the same `SpringSystem` so they share one
     * animation loop; each spring's value is written straight into a view's translationX.
     */
    SpringSystem springSystem;
    Spring challengesSpring;
    Spring challengeSubmissionsSpring;
    Spring readySpring;
    private MainActivity mainActivity;
    /**
     * True while the challenge list panel is the one on screen; the two switch methods only
     * animate when this flag says the other panel is showing, or when the ready image is up.
     */
    private boolean isChallenges;
    /**
     * Pixel offset that parks a panel fully off screen: `+screenWidth` is off to the right,
     * `-screenWidth` off to the left, 0 is on screen.
     */
    private int screenWidth;
    private LinearLayout noSavedChallenges;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge_list, container, false);
        // The challenge list starts on screen, matching its untranslated position, while the other
        // views are pushed off right further down.
        isChallenges = true;
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        mainActivity = (MainActivity) getActivity();

        challengesRecyclerView = (RecyclerView) rootView.findViewById(R.id.challenges_recycler_view);
        challengeSubmissionsRecyclerView = (RecyclerView) rootView.findViewById(R.id.challenge_submissions_recycler_view);
        readyImageView = (ImageView) rootView.findViewById(R.id.another_challenge_image_view);
        noSavedChallenges = (LinearLayout) rootView.findViewById(R.id.no_saved_challenges);
        myChallengesButton = (AnimView) rootView.findViewById(R.id.button_my_challenges);
        challengeListButton = (AnimView) rootView.findViewById(R.id.button_challenge_list);

        challengeAdapter = new ChallengeAdapter(getActivity(), new ChallengeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChallengeViewFragment challengeViewFragment = new ChallengeViewFragment();
                // A fresh submission seeded only with the tapped challenge's id and title is made
                // the service's current submission before the challenge view opens.
                ChallengeSubmission submission = new ChallengeSubmission();
                Challenge challenge = challengeAdapter.get(position);
                submission.setChallengeId(challenge.getChallengeId());
                submission.setChallengeTitle(challenge.getChallengeTitle());
                ChallengeSubmissionService.setChallengeSubmission(submission);


                // These keys are the ones `ChallengeViewFragment.onCreateView` reads for title,
                // description, lookup id and fallback video URL.
                Bundle argBundle = new Bundle();
                argBundle.putString("challengeTitle", challenge.getChallengeTitle());
                argBundle.putString("challengeVideo", challenge.getChallengeVideo());
                argBundle.putString("challengeId", challenge.getChallengeId());
                argBundle.putString("challengeDescription", challenge.getDescription());

                challengeViewFragment.setArguments(argBundle);

                FragmentLaunchedEvent event = new FragmentLaunchedEvent(challengeViewFragment).hideFooter();
                mainActivity.fragmentLaunched(event);
            }
        });
        challengesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        challengesRecyclerView.setHasFixedSize(true);
        challengesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        challengesRecyclerView.setAdapter(challengeAdapter);


        challengeSubmissionAdapter = new ChallengeSubmissionAdapter(getActivity(), new ChallengeSubmissionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reopening a saved submission sets it as current with saving turned off, and
                // marks the details screen as not new.
                ChallengeSubmissionService.setChallengeSubmission(challengeSubmissionAdapter.get(position));
                ChallengeSubmissionService.setIsSaveable(false);
                Fragment f = new SubmissionDetailsFragment();
                Bundle args = new Bundle();
                args.putBoolean("isNew", false);
                f.setArguments(args);
                mainActivity.fragmentLaunched(new FragmentLaunchedEvent(f).hideFooter());
            }
        });
        challengeSubmissionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        challengeSubmissionsRecyclerView.setHasFixedSize(true);
        challengeSubmissionsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        challengeSubmissionsRecyclerView.setAdapter(challengeSubmissionAdapter);

        Realm realm = Realm.getDefaultInstance();

        // Both queries are unfiltered, so the results still include expired challenges; only the
        // adapter is filtered below.
        challengeSubmissions = realm.where(ChallengeSubmission.class).findAll();
        challenges = realm.where(Challenge.class).findAll();

        // A challenge is listed only if its end date is later than now; for example one that ended
        // yesterday is skipped, and its local video file is removed from the app's private files.
        for (Challenge challenge: challenges) {
            if (challenge.getEndDate().after(new Date())) {
                challengeAdapter.add(challenge);
            } else {
                getActivity().deleteFile(challenge.getLocalVideoUrl());
            }
        }

        for (ChallengeSubmission submission: challengeSubmissions) {
            challengeSubmissionAdapter.add(submission);
        }


        // Tension 200 and friction 15, shared by all three springs so the panels move with the
        // same feel.
        SpringConfig config = new SpringConfig(200, 15);
        springSystem = SpringSystem.create();
        challengesSpring = springSystem.createSpring();
        challengesSpring.setSpringConfig(config);
        challengeSubmissionsSpring = springSystem.createSpring();
        challengeSubmissionsSpring.setSpringConfig(config);
        readySpring = springSystem.createSpring();
        readySpring.setSpringConfig(config);

        // Attach springs to views
        challengesSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                challengesRecyclerView.setTranslationX((float) spring.getCurrentValue());
            }
        });

        challengeSubmissionsSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                challengeSubmissionsRecyclerView.setTranslationX((float) spring.getCurrentValue());
                // The empty-state layout rides the same spring as the submissions list so the two
                // always slide together.
                noSavedChallenges.setTranslationX((float) spring.getCurrentValue());
            }
        });

        readySpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                readyImageView.setTranslationX((float) spring.getCurrentValue());
            }
        });

        // HEADER BUTTONS
        myChallengesButton.setTopText(getString(R.string.challenge_list_my_challenges_line_1));
        myChallengesButton.setMidText(getString(R.string.challenge_list_my_challenges_line_2));
        // Shows the count of all saved submissions at creation time; it is not updated later in
        // this fragment.
        myChallengesButton.setBottomText("" + challengeSubmissions.size());
        myChallengesButton.hideArrow();

        challengeListButton.setTopText(getString(R.string.challenge_list_title_line_1));
        challengeListButton.setMidText(getString(R.string.challenge_list_title_line_2));
        challengeListButton.hideBottomText();

        myChallengesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMyChallenges();
            }
        });

        challengeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewChallengeList();
            }
        });

        // Both views start parked off the right edge; the challenge list is left at 0, so on first
        // display only the challenge list is visible.
        challengeSubmissionsRecyclerView.setTranslationX(screenWidth);
        readyImageView.setTranslationX(screenWidth);

        // The ready check runs before the panel choice, so when both flags are set the ready image
        // is placed first and `viewMyChallenges` then slides it out to the left.
        if (ChallengeSubmissionService.getShouldShowReady()) {
            viewReadyImageView();
        }

        // When the service says not to open on challenges, the submissions panel is shown, and the
        // flag is set back to true so the next creation opens on the challenge list again.
        if (!ChallengeSubmissionService.isChallenge()) {
            viewMyChallenges();
            ChallengeSubmissionService.setIsChallenge(true);
        }

        return rootView;
    }

    /**
     * Snaps both lists off screen (left and right, with current equal to end so they do not move)
     * and slides the ready image in from the right; `isChallenges` is false so a tap on either
     * header button will animate.
     */
    public void viewReadyImageView() {

        challengeListButton.hideArrow();
        myChallengesButton.hideArrow();
        isChallenges = false;
        readySpring.setCurrentValue(screenWidth);
        readySpring.setEndValue(0);
        challengeSubmissionsSpring.setCurrentValue(screenWidth);
        challengeSubmissionsSpring.setEndValue(screenWidth);
        challengesSpring.setCurrentValue(-screenWidth);
        challengesSpring.setEndValue(-screenWidth);
    }

    public void viewChallengeList() {
        // Runs only when switching away from the submissions panel or away from the ready image; a
        // repeat tap while the list already shows does nothing.
        if (!isChallenges || ChallengeSubmissionService.getShouldShowReady()) {
            isChallenges = true;
            challengeListButton.animateArrowIn();
            challengesSpring.setCurrentValue(-screenWidth);
            // With a 1080 px screen the list slides from -1080 to 0.
            challengesSpring.setEndValue(0);

            // The panel being replaced decides the exit: the ready image slides out right and the
            // flag is cleared, otherwise the submissions panel slides from 0 to +1080.
            if(ChallengeSubmissionService.getShouldShowReady()) {
                ChallengeSubmissionService.setShouldShowReady(false);
                readySpring.setCurrentValue(0);
                readySpring.setEndValue(screenWidth);
            } else {
                myChallengesButton.animateArrowOut();
                challengeSubmissionsSpring.setCurrentValue(0);
                challengeSubmissionsSpring.setEndValue(screenWidth);
            }
        }
    }

    public void viewMyChallenges() {
        // Mirror of `viewChallengeList`: acts only when the challenge list or the ready image is
        // currently showing.
        if (isChallenges || ChallengeSubmissionService.getShouldShowReady()) {
            isChallenges = false;
            // The empty-state message is shown only when there are no saved submissions, checked
            // on each switch rather than once.
            if (challengeSubmissions.size() == 0) {
                noSavedChallenges.setVisibility(View.VISIBLE);
            } else {
                noSavedChallenges.setVisibility(View.GONE);
            }

            myChallengesButton.animateArrowIn();
            challengeSubmissionsSpring.setCurrentValue(screenWidth);
            // The submissions panel always enters from the right, for example from +1080 to 0.
            challengeSubmissionsSpring.setEndValue(0);

            if (ChallengeSubmissionService.getShouldShowReady()) {
                // Leaving the ready image clears the flag so later switches take the normal path;
                // the image exits left and the challenge list is snapped to its parked left
                // position.
                ChallengeSubmissionService.setShouldShowReady(false);
                readySpring.setCurrentValue(0);
                readySpring.setEndValue(-screenWidth);
                challengesSpring.setCurrentValue(-screenWidth);
            } else {
                challengeListButton.animateArrowOut();
                // The challenge list slides from 0 to -1080, the opposite way from the submissions
                // panel entering.
                challengesSpring.setCurrentValue(0);
                challengesSpring.setEndValue(-screenWidth);
            }
        }
    }

    @Override
    public void onResume() {
        // The footer is hidden again on every resume, not only when the fragment is first
        // launched.
        super.onResume();
        ((MainActivity) getActivity()).hideFooter();
    }
}
