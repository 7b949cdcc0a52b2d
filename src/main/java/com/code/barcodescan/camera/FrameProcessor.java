/*
 * Contract for handling one camera frame buffer with its metadata and overlay, and for stopping.
 */
package com.code.barcodescan.camera;

import java.nio.ByteBuffer;

public interface FrameProcessor {

    void process(final ByteBuffer frame, final FrameMetadata metadata, final GraphicOverlay graphicOverlay);

    void stop();
}
