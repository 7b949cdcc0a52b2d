// Stand-in for the barcode-scanning camera classes of com.code.barcodescan (a copy of the ML Kit
// showcase that is only partly in the tree; ML Kit is not served here):
// the back camera (android.hardware.Camera): shows the preview and hands each NV21 frame to the
// frame processor on a worker thread, dropping frames while the processor is busy.
package com.code.barcodescan.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final int WANTED_WIDTH = 1280;
    private static final int WANTED_HEIGHT = 720;

    private final GraphicOverlay graphicOverlay;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private Camera camera;
    private Camera.Size previewSize;
    private FrameProcessor frameProcessor;

    public CameraSource(GraphicOverlay graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    public synchronized void setFrameProcessor(FrameProcessor processor) {
        if (frameProcessor != null && frameProcessor != processor) {
            frameProcessor.stop();
        }
        frameProcessor = processor;
    }

    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Cannot open the camera", e);
        }
        if (opened == null) {
            throw new IOException("No back camera");
        }
        camera = opened;
        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        previewSize = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        if (previewSize != null) {
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        camera.setPreviewCallbackWithBuffer(this::onFrame);
        camera.startPreview();
    }

    private void onFrame(byte[] data, Camera cam) {
        FrameProcessor processor;
        Camera.Size size;
        synchronized (this) {
            processor = frameProcessor;
            size = previewSize;
        }
        if (processor == null || size == null || data == null || !busy.compareAndSet(false, true)) {
            cam.addCallbackBuffer(data);
            return;
        }
        ByteBuffer frame = ByteBuffer.wrap(data.clone());
        cam.addCallbackBuffer(data);
        FrameMetadata metadata = new FrameMetadata(size.width, size.height, 90, CAMERA_FACING_BACK);
        executor.execute(() -> {
            try {
                processor.process(frame, metadata, graphicOverlay);
            } finally {
                busy.set(false);
            }
        });
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            int diff = Math.abs(s.width - WANTED_WIDTH) + Math.abs(s.height - WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException ignored) {
                // The preview is being torn down; nothing is shown any more.
            }
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        synchronized (this) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
        executor.shutdown();
    }
}
