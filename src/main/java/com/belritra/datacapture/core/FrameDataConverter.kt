/*
 * Turns camera Images into native frame data tagged with capture metadata, and recycles their
 * buffers. convertFrame builds each frame through convertToFrameData with the shared buffer stack
 * and pool, then records it in frameDataMap. When a frame is handed back to the pool, its map
 * entry is dropped and its buffer is pushed onto the stack for later conversions. The pool reaches
 * the converter only through a weak reference.
 */
package com.belritra.datacapture.core

import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import com.belritra.datacapture.core.internal.module.source.FrameBufferStack
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import com.belritra.datacapture.core.internal.sdk.extensions.convertToFrameData
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameterKey
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraFrameData
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraFrameDataPool
import java.lang.ref.WeakReference

internal class FrameDataConverter {

    private val frameBufferStack = FrameBufferStack()
    private val pool: NativeCameraFrameDataPool = WeakFrameDataPool(this)

    private class WeakFrameDataPool(
        parent: FrameDataConverter
    ) : NativeCameraFrameDataPool() {

        // The reference is weak so the pool does not keep the converter alive. Once the converter
        // has been collected, returned frames are ignored and their buffers are not recycled.
        private val parentRef: WeakReference<FrameDataConverter> = WeakReference(parent)

        override fun returnToPool(frameData: NativeCameraFrameData) {
            parentRef.get()?.let { parent ->
                recycleFrame(parent, frameData)
            }
        }
    }

    private companion object {
        private fun recycleFrame(
            converter: FrameDataConverter,
            frameData: NativeCameraFrameData
        ) {
            // The entry is dropped first. Then the buffer is taken back from the frame and pushed
            // onto the stack that convertFrame hands to each conversion.
            converter.frameDataMap.remove(frameData)
            val buffer = frameData.takeBuffer()
            converter.frameBufferStack.push(buffer)
        }
    }

    /**
     * Holds each outstanding frame with its asFrameData() view. An entry lives from convertFrame
     * until that frame is returned to the pool.
     */
    private val frameDataMap: MutableMap<NativeCameraFrameData, NativeFrameData> = mutableMapOf()

    fun convertFrame(
        image: Image,
        captureResult: TotalCaptureResult?,
        imageRotation: Int,
        isCapturePreviewMirrored: Boolean,
        cameraInfo: CameraDetails
    ): NativeCameraFrameData? {
        val frameData = image.convertToFrameData(
            frameBufferStack,
            pool,
            imageRotation,
            isCapturePreviewMirrored
        ) {
            // The block runs with the new frame as receiver. It adds the capture result, which may
            // be null, and two 64-bit parameters.
            this.addCaptureResultParameters(captureResult)
            // Camera index 0 maps to native position 2, index 1 to position 1, anything else is unknown.
            val position = when (cameraInfo.getWidth()) {
                // The switch reads cameraInfo.getWidth(), so a width of 5, for example, gives -1.
                0 -> 2L
                1 -> 1L
                else -> -1L
            }
            this.insertInt64(
                NativeCameraCaptureParameterKey.POSITION,
                position
            )
            // getHeight() is widened to Long to fit insertInt64.
            this.insertInt64(
                NativeCameraCaptureParameterKey.LENS_FOCUS_CALIBRATION,
                cameraInfo.getHeight().toLong()
            )
        }

        // A null result is not recorded and is passed straight back to the caller.
        if (frameData != null) {
            frameDataMap[frameData] = frameData.asFrameData()
        }

        return frameData
    }
}
