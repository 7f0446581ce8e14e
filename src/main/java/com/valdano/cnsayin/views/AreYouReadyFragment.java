/*
 * Plays a timed intro animation and then opens the age selection screen. After a one-second delay
 * one image spins and grows, and its overshoot past full size starts a second image growing. Once
 * that one rests, a delayed step fades both out and grows a third image, which then shrinks again.
 * When that last shrink settles while the fragment is visible and the activity is in the
 * foreground, the age selection fragment replaces this one without a back stack entry. Boolean
 * flags record the phase reached, and onPause and onResume use them to cancel and repost the
 * pending delayed steps.
 */
package com.valdano.cnsayin.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.service.ChallengeSubmissionService;

public class AreYouReadyFragment extends BaseFragment {

    private ImageView areYouReady,
                      makeAVideo,
                      cartoonNetwork;
    private Spring areYouReadySpring, CNSpring, makeAVideoSpring;
    private View rootView;
    private boolean makeAVideoLeaving;
    private boolean areYouReadyAnimateAlpha;
    private boolean CNIsAnimating;
    private Runnable startAnimation;
    private Runnable delayAnimation;

    private Animation textAnim;
    private SharedPreferences settings;
    private String PREFS_NAME = "FirstUsePrefs";
    Fragment currentFragment;
    Handler startAnimationHandler = new Handler();
    Handler delayAnimationHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        currentFragment = this;

        rootView = inflater.inflate(R.layout.fragment_are_you_ready, container, false);

        settings = getActivity().getSharedPreferences(PREFS_NAME, 0);

        areYouReady = (ImageView)rootView.findViewById(R.id.are_you_ready);
        makeAVideo = (ImageView)rootView.findViewById(R.id.make_a_video);
        cartoonNetwork = (ImageView)rootView.findViewById(R.id.cartoon_network);
        // Entering this screen resets the session to child mode, so the age list that follows
        // starts at 1.
        ChallengeSubmissionService.setIsParent(false);
        makeAVideoLeaving = false;
        areYouReadyAnimateAlpha = false;
        CNIsAnimating = false;

        SpringSystem springSystem = SpringSystem.create();
        // The trigger for the second image below depends on these springs overshooting 100 before
        // they settle.
        SpringConfig config = new SpringConfig(50, 10);
        areYouReadySpring = springSystem.createSpring().setSpringConfig(config);
        CNSpring = springSystem.createSpring().setSpringConfig(config);
        makeAVideoSpring = springSystem.createSpring().setSpringConfig(config);

        areYouReady.setScaleX(0);
        areYouReady.setScaleY(0);
        areYouReadySpring.setCurrentValue(0);
        CNSpring.setCurrentValue(0);
        makeAVideoSpring.setCurrentValue(0);

        startAnimation = new Runnable() {
            @Override
            public void run() {
                areYouReadySpring.setEndValue(100);
            }
        };

        startAnimationHandler.postDelayed(startAnimation, 1000);

        areYouReadySpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float)spring.getCurrentValue();
                // Spring values 0 to 100 map to one full turn, e.g. 50 gives 180 degrees of
                // rotation and a scale of 0.5.
                float rotationValue = (0.01f * value) * 360f;
                float scaleValue = value / 100;

                areYouReady.setScaleX(scaleValue);
                areYouReady.setScaleY(scaleValue);

                // In the fade-out phase the rotation is left where it stopped and the image fades
                // along with its scale.
                if(areYouReadyAnimateAlpha) {
                    areYouReady.setAlpha(scaleValue);
                } else {
                    areYouReady.setRotation(rotationValue);
                }

                // The CNIsAnimating flag makes this fire only once, on the first frame past 100.
                if(value > 100 && !CNIsAnimating) {
                    CNIsAnimating = true;
                    CNSpring.setEndValue(100);
                }
            }
        });

        CNSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float)spring.getCurrentValue() / 100;
                cartoonNetwork.setScaleX(value);
                cartoonNetwork.setScaleY(value);
                cartoonNetwork.setAlpha(value);

                // Reaching rest posts the step that hides the first two images and brings in
                // makeAVideo; delayAnimation is kept in a field so onResume can post it again.
                if(spring.isAtRest()) {
                    delayAnimation = new Runnable() {
                        @Override
                        public void run() {
                            areYouReadyAnimateAlpha = true;
                            // Clamping stops the shrinking springs at 0, so their scale and alpha
                            // never go negative.
                            areYouReadySpring.setOvershootClampingEnabled(true).setEndValue(0);
                            CNSpring.setOvershootClampingEnabled(true).setEndValue(0);
                            makeAVideo.setVisibility(View.VISIBLE);
                            makeAVideoSpring.setEndValue(100);
                        }
                    };

                    delayAnimationHandler.postDelayed(delayAnimation, 200);
                }
            }
        });

        makeAVideoSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float)spring.getCurrentValue() / 100;
                makeAVideo.setAlpha(value);
                makeAVideo.setScaleX(value);
                makeAVideo.setScaleY(value);

                // The first rest, at full size, turns the spring around to shrink it. The rest
                // after shrinking, with makeAVideoLeaving set, launches the next screen, hiding
                // the footer when the intro video has not been viewed yet, since that screen then
                // plays it.
                if(spring.isAtRest()) {
                    if(makeAVideoLeaving && currentFragment.isVisible() && ((MainActivity)getActivity()).isInForeground()) {
                        if(!settings.getBoolean("viewed_intro_video", false)) {
                            ((MainActivity)getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new AgeSelectionFragment()).hideFooter().noBackStack());
                        } else {
                            ((MainActivity)getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new AgeSelectionFragment()).noBackStack());
                        }

                    } else {
                        makeAVideoLeaving = true;
                        makeAVideoSpring.setOvershootClampingEnabled(true).setEndValue(0);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Pending delayed starts are cancelled so they do not animate a paused fragment, and
        // onResume posts again the ones that had not run. Springs already in motion keep running.
        startAnimationHandler.removeCallbacksAndMessages(null);
        delayAnimationHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideFooter();
        // Before the fade phase, the pending start is removed first so only one is ever queued. If
        // delayAnimation exists it is reposted; otherwise the start is reposted only if it has not
        // run yet, which is also what happens on the first resume after onCreateView.
        if(!areYouReadyAnimateAlpha) {
            startAnimationHandler.removeCallbacks(startAnimation);
            if(delayAnimation != null) {
                delayAnimationHandler.postDelayed(delayAnimation, 200);
            } else if(areYouReadySpring.getEndValue() == 0) {
                startAnimationHandler.postDelayed(startAnimation, 1000);
            }
        } else if(makeAVideoLeaving && makeAVideoSpring.isAtRest()) {
            // The shrink ended while in the background, so it runs its last step again to move on.
            makeAVideoSpring.setCurrentValue(1, false);
        }
    }
}
