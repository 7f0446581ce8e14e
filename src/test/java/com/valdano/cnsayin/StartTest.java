package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        idle();
        assertTrue(current() instanceof AreYouReadyFragment);

        idleFor(10000);
        assertTrue(current() instanceof AgeSelectionFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
