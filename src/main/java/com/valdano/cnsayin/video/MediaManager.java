/*
 * Runs one camera for a preview and video recording inside the given FrameLayout. The constructor
 * only picks a camera index. initPreview opens that camera, picks a preview size and adds a
 * TextureView, whose surface callback then starts the preview. record lends the camera to the
 * MediaRecorder, and stopRecording takes it back and resets the recorder for the next clip.
 * releaseCamera frees both, after which initPreview must run again before recording.
 */
package com.valdano.cnsayin.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaManager implements TextureView.SurfaceTextureListener {
    private Camera camera;
    private Context context;
    private String TAG = "MediaManager";
    private FrameLayout videoHolder;
    private MediaRecorder mediaRecorder;
    private TextureView textureView;
    private boolean recording;
    private int lastCamera;
    /**
     * Stays -1 until cameraDetection finds a camera of that facing; canSwapCameras needs both to
     * be set.
     */
    private int frontCamera = -1;
    private int backCamera = -1;

    /**
     * Index for Camera.open; stays -1 if no lastCamera was given and neither a back nor a front
     * camera exists.
     */
    private int currentCamera = -1;

    public MediaManager(Context context, FrameLayout videoHolder, int lastCamera) {
        this.context = context;
        this.videoHolder = videoHolder;
        this.lastCamera = lastCamera;

        mediaRecorder = new MediaRecorder();

        cameraDetection();
    }

    public boolean isRecording() {
        return recording;
    }

    // Check for front end, back end cameras available
    public boolean canSwapCameras() {
        return frontCamera != -1 && backCamera != -1;
    }

    /**
     * Goes to the back index only from the front one; from any other index, including a remembered
     * lastCamera, it goes to front. The old camera is released before initPreview opens the new
     * index. Returns the index now in use, which is unchanged when a facing is missing.
     */
    public int swapCameras() {
        if (canSwapCameras()) {
            // Do swap
            currentCamera = currentCamera == frontCamera ? backCamera : frontCamera;

            // Tear down old camera
            camera.stopPreview();
            camera.lock();
            camera.release();

            initPreview();
        }
        return currentCamera;
    }

    /**
     * The camera must already be open from initPreview. The setters run in the order MediaRecorder
     * requires: camera and sources, then output format, then encoders, size and file, then
     * prepare.
     */
    public void record(String destination) {
        recording = true;

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // pre=true skips the front-camera mirror compensation, so this gives the rotation stored
        // in the file rather than the on-screen one.
        int rotation = getCorrectCameraOrientation(true);

        mediaRecorder.setOrientationHint(rotation);

        // Step 2: Set sources
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Step 3: Set output format, encoders and video size
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(640, 480);
        mediaRecorder.setVideoEncodingBitRate(3000000);

        // Step 4: Set output file
        mediaRecorder.setOutputFile(destination);

        // Set max duration and file size
        mediaRecorder.setMaxDuration(30000);
        // The caps are 30,000 ms and 10,000,000 bytes. When one is reached the recorder stops on
        // its own, but recording stays true until stopRecording runs.
        mediaRecorder.setMaxFileSize(10000000);

        // Step 5: Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            // A failed prepare() skips start(). stopRecording() then reports the failure, relocks
            // the camera and clears the recording flag, so the caller drops the clip.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * stop() throws when the recorder holds no valid data, such as right after start or after a
     * failed prepare, and that case returns false.
     */
    public boolean stopRecording() {
        boolean success = true;

        try {
            mediaRecorder.stop();
        } catch(Exception e) {
            Crashlytics.logException(e);
            Log.d(TAG, "stopRecording failed");
            success = false;
        } finally {
            // Runs on both paths. reset makes the recorder configurable again for the next record,
            // and lock takes the camera back so preview, swap and release can use it.
            mediaRecorder.reset();
            camera.lock();
            recording = false;
        }

        Log.d(TAG, "stopRecording success: " + success);

        return success;
    }

    /**
     * Removing the listener first keeps a late surface callback away from the released camera. The
     * recorder field is left null, and initPreview checks for that to build a new one.
     */
    public void releaseCamera() {
        if(textureView != null) {
            textureView.setSurfaceTextureListener(null);
            videoHolder.removeView(textureView);
        }
        // Stop preview before making changes
        camera.stopPreview();

        camera.lock();
        camera.release();

        mediaRecorder.release();
        mediaRecorder = null;
    }

    /**
     * Keeps the first index of each facing. Example: cameras 0 back, 1 front and 2 back give back
     * 0 and front 1, and with lastCamera -1 the start index is 0.
     */
    private void cameraDetection() {
        int cc = Camera.getNumberOfCameras();

        for (int i = 0; i < cc; i++) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(i, ci);

            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCamera == -1) {
                backCamera = i;
            }

            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCamera == -1) {
                frontCamera = i;
            }
        }

        // Start with the last used camera, otherwise the back camera
        if (lastCamera != -1) {
            currentCamera = lastCamera;
        } else {
            if (backCamera > -1) {
                // Does back camera exist?
                currentCamera = backCamera;
            } else {
                // Else set to front camera
                currentCamera = frontCamera;
            }
        }
    }

    /**
     * Camera.open fails while the same camera is still held, so any earlier camera must be
     * released first, as swapCameras and releaseCamera do.
     */
    public void initPreview() {
        if(textureView != null) {
            textureView.setSurfaceTextureListener(null);
            videoHolder.removeView(textureView);
        }

        if(mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        List<ScreenSizeMeta> arr = new ArrayList<>();

        int idealWidth = 640, idealHeight = 480;
        boolean hasIdealRatio = false;
        boolean hasAspectClose = false;

        camera = Camera.open(currentCamera);

        int correctedOrientation = getCorrectCameraOrientation(false);
        camera.setDisplayOrientation(correctedOrientation);

        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size size = previewSizes.get(i);

            float aspect = (float)size.width / size.height;
            int px = (size.width * size.height);

            ScreenSizeMeta ssm = new ScreenSizeMeta(size.width, size.height, px, aspect);

            arr.add(ssm);

            if (size.width == 640 && size.height == 480) {
                hasIdealRatio = true;
            }
        }

        // Check for dimension
        if (!hasIdealRatio) {
            // Sorted by pixel count, so the first size inside the aspect window is the smallest
            // such size. Example: 1280x720 (1.78), 800x600 (1.33) and 320x240 (1.33) sort with
            // 320x240 first, and that size is chosen.
            Collections.sort(arr);

            for (int i = 0; i < arr.size(); i++) {
                ScreenSizeMeta ssm = arr.get(i);

                // Check for aspect ratio
                if (ssm.aspect < 1.5 && ssm.aspect > 1.1) {
                    // Both bounds are exclusive: 4:3 at 1.333 passes, while 3:2 at 1.5 and 16:9 at
                    // 1.778 fail.
                    Log.d("CNS_PREVIEW", "HAS_IDEAL");

                    hasAspectClose = true;
                    idealHeight = ssm.height;
                    idealWidth = ssm.width;

                    break;
                }
            }

            if (!hasAspectClose) {
                // No close aspect ratio, use the smallest size.
                Log.d("CNS_PREVIEW", "HAS_NONE");

                idealHeight = arr.get(0).height;
                idealWidth = arr.get(0).width;
            }
        } else {
            Log.d("CNS_PREVIEW", "HAS_OPTIMAL");

            // We have the 640x480 size - use this.
            idealHeight = 480;
            idealWidth = 640;
        }

        boolean supportsAutoFocus = false, supportsContinuousVideo = false;

        if (focusModes != null) {
            supportsAutoFocus = focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            supportsContinuousVideo = focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        if (supportsAutoFocus) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // If both modes are listed this later call wins, so continuous video focus takes
        // precedence over auto.
        if (supportsContinuousVideo) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        params.setRecordingHint(false);
        params.setPreviewSize(idealWidth, idealHeight);
        params.setRotation(0);

        camera.setParameters(params);

        // Show the preview through a TextureView
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        videoHolder.addView(textureView);
    }

    /**
     * Combines the sensor mounting angle with the display rotation. Example: a front sensor at 270
     * with the display at 0 gives 270 for the file and (360 - 270) % 360 = 90 for the preview. A
     * back sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0. The context must
     * be an Activity, since it is cast here.
     */
    private int getCorrectCameraOrientation(boolean pre) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCamera, info);

        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            if(!pre) {
                result = (360 - result) % 360;  // compensate the mirror
            }
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Starts the preview once the view's surface exists, and does nothing if no camera is open.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if(camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (IOException t) {
                Log.d(TAG, "Can't use textureView");
                t.printStackTrace();
            }
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The camera preview is not
     * stopped here; swapCameras or releaseCamera does that.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
