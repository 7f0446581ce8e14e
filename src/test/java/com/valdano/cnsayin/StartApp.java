package com.valdano.cnsayin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;

/**
 * The app's start (see README): runs MainActivity under Robolectric against the stand-in server,
 * prints each screen's text as a person would read it, and goes from the splash through the age
 * selection to the challenge list. Left out of the test run; `-Dtest=StartApp` runs it.
 */
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        startApp();
        print();
        // The splash moves on only when its video completes, so the listener is called directly.
        shadowOf((VideoView) view(R.id.splashVideo)).getOnCompletionListener().onCompletion(null);
        idle();
        print();
        // Ten seconds of idle time run the ready sequence through to age selection, as StartTest
        // also expects.
        idleFor(10000);
        print();

        ListView ages = view(R.id.agelistview);
        // Clicks the row at position 7. getView builds the row that performItemClick is given.
        ages.performItemClick(ages.getAdapter().getView(7, null, ages), 7, 7);
        // Granted before submitting, so the step after it runs with all four permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.age_select_submit);
        idleFor(1000);
        print();
    }

    private void print() {
        System.out.println("== " + current().getClass().getSimpleName());
        print(current().getView());
        System.out.println();
    }

    private static void print(View view) {
        // A hidden view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A ListView's children are not walked, so list rows are not printed.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
