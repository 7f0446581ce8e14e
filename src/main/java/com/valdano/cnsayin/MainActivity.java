/*
 * Hosts every screen as a fragment swapped into one content container, with a footer whose
 * visibility each launch event decides. onCreate sets up Realm before anything uses it, shows the
 * splash screen only on a fresh start, and then starts syncing challenges from the API. Fragments
 * call fragmentLaunched to move on, and they call showFooter or hideFooter from their own
 * onResume. In the API callback the sync stores the challenges in one Realm transaction. It then
 * hands the challenges that have no cached video file to a background thread, which downloads them
 * one after another through a .part file.
 */
package com.valdano.cnsayin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.models.AppInfoResponse;
import com.valdano.cnsayin.models.Challenge;
import com.valdano.cnsayin.service.RestClient;
import com.valdano.cnsayin.views.SplashScreenFragment;
import com.valdano.cnsayin.views.TermsOfUseFragment;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The one activity: every screen is a fragment in its content container, with a footer below
 * that holds the terms of use button. At start it syncs the challenges from the API.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set in onCreate; fragmentLaunched, showFooter and hideFooter all dereference it, so none of
     * them may run before onCreate.
     */
    private View footer;
    /**
     * True only between onResume and onPause; other code reads it through isInForeground.
     */
    private boolean inForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm must be initialised before getDefaultInstance is used, as it is by the sync
        // callback below and by the fragments.
        Realm.init(this);
        setContentView(R.layout.activity_main);

        footer = findViewById(R.id.footer);
        findViewById(R.id.footer_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentLaunched(new FragmentLaunchedEvent(new TermsOfUseFragment()).hideFooter());
            }
        });

        // On a restore the fragment manager brings back the previous fragments itself, and
        // launching the splash here would replace the restored screen.
        if (savedInstanceState == null) {
            // With noBackStack, back can never return to the splash.
            fragmentLaunched(new FragmentLaunchedEvent(new SplashScreenFragment()).noBackStack().hideFooter());
        }

        // Runs on every creation, including after a rotation, so the API is called again each
        // time.
        syncAppInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Shows the event's fragment in place of the current one.
     */
    public void fragmentLaunched(FragmentLaunchedEvent event) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, event.getFragment());
        // A launch marked noBackStack leaves no entry, so back cannot return to the screen it
        // replaced.
        if (event.addToBackStack()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

        // Every launch sets the footer one way or the other. A screen launched with hideFooter
        // stays without it unless it shows the footer itself, as the legal screens do in onResume.
        if (event.showFooter()) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    /**
     * Stores the API's challenges, each with the app file its video is cached in, then downloads
     * the videos not cached yet.
     */
    private void syncAppInfo() {
        RestClient.get().getAppInfo(new Callback<AppInfoResponse>() {
            @Override
            public void success(AppInfoResponse appInfoResponse, Response response) {
                // Filled inside the transaction and read only by the download thread, which starts
                // after the commit.
                final List<Challenge> uncached = new ArrayList<>();
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                for (Challenge challenge : appInfoResponse.realmGet$challenges()) {
                    // Each cached video is named from the challenge id, so id dance-off gives
                    // dance-off.mp4 in the app's private files. An id seen again therefore finds
                    // its earlier download.
                    challenge.setLocalVideoUrl(challenge.getChallengeId() + ".mp4");
                    // copyToRealmOrUpdate keys on the challengeId primary key, so a challenge the
                    // API sends again overwrites its stored row instead of adding another.
                    realm.copyToRealmOrUpdate(challenge);
                    // Only a file under the final name counts as cached; a leftover .part file
                    // does not.
                    if (!getFileStreamPath(challenge.getLocalVideoUrl()).exists()) {
                        uncached.add(challenge);
                    }
                }
                realm.commitTransaction();

                // Network reads cannot run on the main thread. One thread fetches the videos in
                // list order, so a slow video delays the ones after it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Challenge challenge : uncached) {
                            downloadVideo(challenge.getChallengeVideo(), getFileStreamPath(challenge.getLocalVideoUrl()));
                        }
                    }
                }).start();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed sync is only logged, and the challenges stored by earlier runs stay as
                // they were.
                Crashlytics.logException(error);
            }
        });
    }

    /**
     * Writes to a partial file first, so only a whole video ever stands under the cached name.
     */
    private void downloadVideo(String url, File destination) {
        // The partial file sits next to its destination, so silly-face.mp4 is written as
        // silly-face.mp4.part.
        File partial = new File(destination.getPath() + ".part");
        try {
            // Both streams close before the rename, so the file is complete on disk by the time it
            // takes the cached name.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream. Only count bytes of each read are
                // written, because the last read usually fills less than the 8192-byte buffer.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // If the rename fails, the partial file is removed; the video then counts as uncached
            // and is fetched again at the next sync.
            if (!partial.renameTo(destination)) {
                partial.delete();
            }
        } catch (Exception e) {
            // A network or disk failure removes the partial file and leaves no cached file, so the
            // next sync retries this video.
            partial.delete();
            Crashlytics.logException(e);
        }
    }
}
