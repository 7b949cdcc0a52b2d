/*
 * Applies a tonemap setting to a Camera2 capture request and pushes it live through the delegate's
 * updateRepeatingRequest. It acts only when the requested curve differs from the last one seen.
 * NONE switches the request to TONEMAP_MODE_FAST. LINEAR, GAMMA22 and SRGB switch it to
 * contrast-curve mode with the matching point table for all three channels. A false return from
 * the update is only logged, while exceptions are logged and rethrown.
 */
package com.belritra.datacapture.core

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.TonemapCurve
import android.util.Log
import com.belritra.datacapture.core.internal.module.source.CameraApi2Delegate
import com.belritra.datacapture.core.internal.module.source.NativeTonemapCurve

internal class TonemapController(private val delegate: CameraApi2Delegate) {

    private companion object {
        /**
         * Points are interleaved (in, out) pairs, as TonemapCurve expects. This one is the
         * straight line from (0,0) to (1,1).
         */
        val LINEAR_CURVE = floatArrayOf(0.0F, 0.0F, 1.0F, 1.0F)

        /**
         * Sixteen (in, out) pairs whose inputs step by 1/15 from 0 to 1. SRGB_CURVE holds the same
         * values.
         */
        val GAMMA22_CURVE = floatArrayOf(
            0.0000F, 0.0000F, 0.0667F, 0.2920F, 0.1333F, 0.4002F, 0.2000F,
            0.4812F, 0.2667F, 0.5484F, 0.3333F, 0.6069F, 0.4000F, 0.6594F, 0.4667F,
            0.7072F, 0.5333F, 0.7515F, 0.6000F, 0.7928F, 0.6667F, 0.8317F, 0.7333F,
            0.8685F, 0.8000F, 0.9035F, 0.8667F, 0.9370F, 0.9333F, 0.9691F, 1.0000F, 1.0000F
        )

        val SRGB_CURVE = floatArrayOf(
            0.0000F, 0.0000F, 0.0667F, 0.2920F, 0.1333F, 0.4002F, 0.2000F,
            0.4812F, 0.2667F, 0.5484F, 0.3333F, 0.6069F, 0.4000F, 0.6594F, 0.4667F,
            0.7072F, 0.5333F, 0.7515F, 0.6000F, 0.7928F, 0.6667F, 0.8317F, 0.7333F,
            0.8685F, 0.8000F, 0.9035F, 0.8667F, 0.9370F, 0.9333F, 0.9691F, 1.0000F, 1.0000F
        )
    }

    /**
     * Starts at NONE, so a first request for NONE changes nothing and the builder keeps whatever
     * tonemap mode it had.
     */
    private var currentCurve = NativeTonemapCurve.NONE

    fun applyToneMappingCurve(
        requestBuilder: CaptureRequest.Builder,
        toneMappingCurve: NativeTonemapCurve
    ) {
        if (currentCurve != toneMappingCurve) {
            // The curve is recorded before the request is touched. A repeat of the same curve is
            // therefore skipped whatever happens below, including a failed update or an exception.
            currentCurve = toneMappingCurve

            if (toneMappingCurve == NativeTonemapCurve.NONE) {
                try {
                    requestBuilder.set(
                        CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_FAST
                    )
                    if (!delegate.updateRepeatingRequest()) {
                        Log.e("sdc-core", "CAMCTRL setting TONEMAP_MODE_FAST failed")
                    }
                } catch (ex: Exception) {
                    // The exception is logged here, then rethrown unchanged to the caller.
                    ErrorLogger.logException("Exception caught in listener method. Rethrowing...", ex)
                    throw ex
                }
            } else {
                // Any other enum value maps to null, so nothing is set, yet currentCurve already
                // holds it.
                val curve = when (toneMappingCurve) {
                    NativeTonemapCurve.LINEAR -> LINEAR_CURVE
                    NativeTonemapCurve.GAMMA22 -> GAMMA22_CURVE
                    NativeTonemapCurve.SRGB -> SRGB_CURVE
                    else -> null
                }

                // The same table is used for red, green and blue.
                val tonemapCurve = curve?.let { c ->
                    TonemapCurve(c, c, c)
                }

                if (tonemapCurve != null) {
                    try {
                        // The mode must be contrast-curve for the TONEMAP_CURVE value to take
                        // effect.
                        requestBuilder.set(
                            CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE
                        )
                        requestBuilder.set(CaptureRequest.TONEMAP_CURVE, tonemapCurve)

                        if (!delegate.updateRepeatingRequest()) {
                            Log.e("sdc-core", "CAMCTRL setToneMappingCurve() failed")
                        }
                    } catch (ex: Exception) {
                        ErrorLogger.logException("Exception caught in listener method. Rethrowing...", ex)
                        throw ex
                    }
                }
            }
        }
    }
}
