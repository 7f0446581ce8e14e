/*
 * Checks the start sequence: the splash screen with no footer, the ready animation once the splash
 * video ends, then age selection with an empty back stack, including when the app leaves and
 * returns partway through.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.valdano.cnsayin.views.AgeSelectionFragment;
import com.valdano.cnsayin.views.AreYouReadyFragment;
import com.valdano.cnsayin.views.SplashScreenFragment;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void splashThenReadyAnimationThenAgeSelection() {
        startApp();
        assertTrue(current() instanceof SplashScreenFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());

        VideoView splashVideo = view(R.id.splashVideo);
        // The end of the splash video is signalled by calling its completion listener directly.
        shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        idle();
        assertTrue(current() instanceof AreYouReadyFragment);

        // Ten seconds of the looper's clock is enough for the ready animation to hand over to age
        // selection.
        idleFor(10000);
        assertTrue(current() instanceof AgeSelectionFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void readySequenceCarriesOnWhenTheAppReturns() {
        startApp();
        shadowOf((VideoView) view(R.id.splashVideo)).getOnCompletionListener().onCompletion(null);
        idle();
        controller.pause();
        idleFor(3000);
        controller.resume();

        // Leaves again while "make a video" shrinks away, checking its size as the frames go by.
        View makeAVideo = view(R.id.make_a_video);
        // Polls every 50 ms on the main looper, notes when the view is shown at full alpha, then
        // pauses the app once alpha drops below 0.5, mid-shrink.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] grown = {false};
        handler.post(new Runnable() {
            @Override
            public void run() {
                grown[0] |= makeAVideo.getVisibility() == View.VISIBLE && makeAVideo.getAlpha() > 0.99f;
                if (grown[0] && makeAVideo.getAlpha() < 0.5f) {
                    controller.pause();
                } else {
                    handler.postDelayed(this, 50);
                }
            }
        });
        idleFor(15000);
        // While paused the sequence holds on the ready screen; after resuming it reaches age
        // selection within two seconds.
        assertTrue(current() instanceof AreYouReadyFragment);
        controller.resume();
        idleFor(2000);
        assertTrue(current() instanceof AgeSelectionFragment);
    }
}
