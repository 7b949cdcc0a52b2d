// Stand-in for the barcode-scanning camera classes of com.code.barcodescan (a copy of the ML Kit
// showcase that is only partly in the tree; ML Kit is not served here):
// reads barcodes in the camera frames with ZXing (com.google.zxing:core) and reports each new
// code to the workflow model: the raw text, and the value the verifier accepts.
package com.code.barcodescan.barcode;

import android.os.Handler;
import android.os.Looper;

import com.code.barcodescan.camera.FrameMetadata;
import com.code.barcodescan.camera.FrameProcessor;
import com.code.barcodescan.camera.GraphicOverlay;
import com.code.barcodescan.camera.WorkflowModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

import kotlin.Pair;

public class BarcodeProcessor implements FrameProcessor {

    /** Checks a read code: returns (raw text, accepted value or null). */
    public interface BarcodeVerifier {
        Pair<String, String> verifyQRCode(String text);
    }

    private static final long REPEAT_AFTER_MS = 2000;

    private final WorkflowModel workflowModel;
    private final BarcodeVerifier verifier;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private String lastText;
    private long lastTime;

    public BarcodeProcessor(WorkflowModel workflowModel, BarcodeVerifier verifier) {
        this.workflowModel = workflowModel;
        this.verifier = verifier;
    }

    @Override
    public void process(ByteBuffer frame, FrameMetadata metadata, GraphicOverlay graphicOverlay) {
        if (stopped) {
            return;
        }
        if (graphicOverlay != null) {
            graphicOverlay.setShowFrame(!workflowModel.isGraphicOverlayOff());
        }
        byte[] data = new byte[frame.remaining()];
        frame.get(data);
        String text = decode(data, metadata.width, metadata.height);
        if (text == null) {
            text = decode(rotate(data, metadata.width, metadata.height), metadata.height, metadata.width);
        }
        if (text == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (text.equals(lastText) && now - lastTime < REPEAT_AFTER_MS) {
            return;
        }
        lastText = text;
        lastTime = now;
        String raw = text;
        Pair<String, String> verified = verifier.verifyQRCode(raw);
        mainHandler.post(() -> {
            if (stopped) {
                return;
            }
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTED);
            workflowModel.getScannedBarcode().setValue(raw);
            if (verified != null && verified.getSecond() != null) {
                workflowModel.getVerifiedBarcode().setValue(verified.getSecond());
                workflowModel.setWorkflowState(WorkflowModel.WorkflowState.CONFIRMED);
            }
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.SEARCHED);
        });
    }

    private String decode(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The luminance plane turned by 90 degrees, for codes held across the frame. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return out;
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
