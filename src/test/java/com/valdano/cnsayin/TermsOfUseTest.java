/*
 * Checks the Terms of Use screen reached from the age selection footer: that it shows the fetched
 * text and hides the footer, that back restores both, and that it falls back to the cached copy
 * when offline or when the fetched page lacks its container. Each test starts from the setup
 * below, and openTerms clicks the footer link, then checks the screen and the hidden footer. The
 * tests share the activity from AppTestSupport and the "cached_terms_text" entry of
 * "TermsTextPrefs", which the app fills with raw page HTML and which the tests write directly.
 */
package com.valdano.cnsayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.views.AgeSelectionFragment;
import com.valdano.cnsayin.views.TermsOfUseFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class TermsOfUseTest extends AppTestSupport {

    /** The age selection of a returning user, which shows the footer. */
    @Before
    public void returningUser() {
        startApp();
        // commit() writes synchronously, so the flag is stored before the fragment below is
        // launched.
        activity.getSharedPreferences("FirstUsePrefs", 0).edit().putBoolean("viewed_intro_video", true).commit();
        activity.fragmentLaunched(new FragmentLaunchedEvent(new AgeSelectionFragment()).noBackStack());
        idle();
    }

    private void openTerms() {
        activity.findViewById(R.id.footer_terms_of_use).performClick();
        idle();
        assertTrue(current() instanceof TermsOfUseFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
    }

    private String termsText() {
        return ((TextView) view(R.id.terms_of_use_text)).getText().toString();
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports no connection, which the
        // offline test checks through the empty text and the toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void footerButtonShowsTheFetchedTermsAndBackReturns() {
        openTerms();
        // The text arrives from a fetch rather than at once, so the test waits for it before
        // asserting.
        waitFor(() -> termsText().contains("Videos you send may be shown by us."));
        assertTrue(termsText().startsWith("Terms of Use"));
        // The cache keeps the raw HTML with its container element, while the view shows only the
        // extracted text.
        assertTrue(activity.getSharedPreferences("TermsTextPrefs", 0).getString("cached_terms_text", "")
                .contains("id=\"container\""));

        click(R.id.back);
        assertTrue(current() instanceof AgeSelectionFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void offlineShowsTheCachedCopyOrTheNotice() {
        goOffline();
        openTerms();
        // Offline with nothing cached, the view stays empty and only the toast explains why.
        assertEquals("", termsText());
        assertEquals("No network detected, please connect to a network to get the Terms of Use.",
                ShadowToast.getTextOfLatestToast());

        click(R.id.back);
        activity.getSharedPreferences("TermsTextPrefs", 0).edit()
                .putString("cached_terms_text", "<div id=\"container\"><p>Cached terms</p></div>").commit();
        // Same offline state as before, but now with a cached copy, so its paragraph text is
        // shown; trim() ignores whitespace around it.
        openTerms();
        assertEquals("Cached terms", termsText().trim());
    }

    @Test
    public void pageWithoutItsContainerShowsTheCachedCopy() throws IOException {
        activity.getSharedPreferences("TermsTextPrefs", 0).edit()
                .putString("cached_terms_text", "<div id=\"container\"><p>Cached terms</p></div>").commit();
        // A page with no container element, served from a temporary folder at the path the app
        // requests.
        File site = Files.createTempDirectory("moved-terms").toFile();
        new File(site, "promos").mkdir();
        Files.writeString(new File(site, "promos/terms_of_use.html").toPath(), "<html><body><p>Moved</p></body></html>");
        ApiServer movedTerms = new ApiServer(site, new File(SERVER_FOLDER, "challenges.json")).start();
        // Pointing http.proxyPort at this server sends the page request to it instead of the usual
        // server.
        System.setProperty("http.proxyPort", String.valueOf(movedTerms.getPort()));
        try {
            openTerms();
            waitFor(() -> termsText().trim().equals("Cached terms"));
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            movedTerms.stop();
        }
    }
}
