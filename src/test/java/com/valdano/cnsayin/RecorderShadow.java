package com.valdano.cnsayin;

import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's recorder, telling the tests where the app asked it to write, and failing to stop
 * when a test says so, as a recorder does that stops before it has any data.
 */
@Implements(MediaRecorder.class)
public class RecorderShadow extends ShadowMediaRecorder {
    static final List<String> outputFiles = new ArrayList<>();
    static boolean failStop;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        outputFiles.add(path);
    }

    @Implementation
    @Override
    protected void stop() {
        if (failStop) {
            throw new RuntimeException("stop failed");
        }
        super.stop();
    }
}
