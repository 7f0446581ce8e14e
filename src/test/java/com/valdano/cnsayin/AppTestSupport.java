package com.valdano.cnsayin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valdano.cnsayin.models.Challenge;
import com.valdano.cnsayin.service.ChallengeSubmissionService;
import com.valdano.cnsayin.service.RestClient;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in API server in stubs/, which serves the
 * sample challenges and, as the HTTP proxy, the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    public static final File SERVER_FOLDER = new File("stubs/server/www");
    /**
     * Static, so one server serves every test in the JVM; the first test starts it.
     */
    protected static ApiServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    /** The players the app has built, oldest first, once capturePlayers() has run. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void pointAppAtStandInServer() throws IOException {
        if (server == null) {
            server = new ApiServer(SERVER_FOLDER, new File(SERVER_FOLDER, "challenges.json")).start();
        }
        // RestClient reads this on every call, so it must be set before startApp.
        System.setProperty(RestClient.API_PATH_PROPERTY, server.getBaseUrl());
        // Requests through the JDK HTTP stack go to this server as a proxy, so pages on other
        // hosts are answered locally.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The service holds static state that outlives a test, so each test starts from these
        // values.
        ChallengeSubmissionService.reset();
        ChallengeSubmissionService.setIsParent(false);
        ChallengeSubmissionService.setIsChallenge(true);
        ChallengeSubmissionService.setIsSaveable(false);
        ChallengeSubmissionService.setShouldShowReady(false);
    }

    /** Starts MainActivity and waits until its sync has stored the server's challenges. */
    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The sync callback arrives on the main looper, so waitFor idles it until a challenge is
        // stored.
        waitFor(() -> Realm.getDefaultInstance().where(Challenge.class).findAll().size() > 0);
        return activity;
    }

    /** Lets every player prepare its video, and keeps each player the app builds in players. */
    protected void capturePlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Players are appended as they are created, so the last one is the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Registers a camera, as the device would offer it. */
    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Copies a clip from the test data, as a recorder or a download would have written it. */
    protected static void copyClip(String clip, File destination) throws IOException {
        // A missing clip gives a null stream, and the copy then throws.
        try (InputStream in = AppTestSupport.class.getResourceAsStream("/clips/" + clip)) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected <T extends View> T view(int id) {
        // Searches the current screen's views only; the footer lies outside it.
        return current().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets springs, animations and delayed work run for that long. */
    protected static void idleFor(long millis) {
        // Advances the looper clock, so delayed work runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10000 ms of real time, since the work runs on other threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws, which ends the loop.
                fail("Condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
