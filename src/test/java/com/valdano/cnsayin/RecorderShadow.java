package com.valdano.cnsayin;

import android.media.MediaRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's recorder, telling the tests where the app asked it to write, and failing to stop
 * when a test says so, as a recorder does that stops before it has any data. When told to fail to
 * prepare, as for an unwritable file, it also refuses to start and stop, as a recorder does that
 * was never prepared.
 */
@Implements(MediaRecorder.class)
public class RecorderShadow extends ShadowMediaRecorder {
    /**
     * Paths in the order the app set them; static so tests can reach them without the shadow
     * instance.
     */
    static final List<String> outputFiles = new ArrayList<>();
    static boolean failStop;
    static boolean failPrepare;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        outputFiles.add(path);
    }

    @Implementation
    @Override
    protected void prepare() {
        if (failPrepare) {
            // The recorder's own prepare() declares the IOException that this one cannot.
            RecorderShadow.<RuntimeException>throwAs(new IOException("cannot write the output file"));
        }
        super.prepare();
    }

    /**
     * The cast to T is erased at run time, so a checked exception passes through a method that
     * does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(Throwable e) throws T {
        throw (T) e;
    }

    @Implementation
    @Override
    protected void start() {
        // After a failed prepare, start and stop fail too.
        if (failPrepare) {
            throw new IllegalStateException("start called before prepare");
        }
        super.start();
    }

    @Implementation
    @Override
    protected void stop() {
        if (failStop || failPrepare) {
            throw new RuntimeException("stop failed");
        }
        super.stop();
    }
}
