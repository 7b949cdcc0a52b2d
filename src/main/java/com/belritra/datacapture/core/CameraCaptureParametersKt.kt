/*
 * Copies selected camera2 capture-result metadata into a NativeCameraCaptureParameters instance,
 * turning nanosecond times into seconds and integers into floats. The extension returns its
 * receiver through apply, so calls can be chained, and a null result adds nothing. The private
 * AfState enum classifies the autofocus state. When autofocus is off and the lens has settled at
 * the requested manual distance, the focus distance is taken from the request rather than from the
 * measured result.
 */
package com.belritra.datacapture.core

import android.annotation.SuppressLint
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameterKey
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameters
import kotlin.math.abs

@SuppressLint("InlinedApi")
internal fun NativeCameraCaptureParameters.addCaptureResultParameters(result: CaptureResult?) = apply {
    result?.run {
        get(CaptureResult.SENSOR_EXPOSURE_TIME)?.let {
            // SENSOR_EXPOSURE_TIME is in nanoseconds, so multiplying by 1e-9 gives seconds:
            // 10,000,000 ns becomes 0.01 s.
            insertFloat(NativeCameraCaptureParameterKey.EXPOSURE_TIME, (it * 1e-9).toFloat())
        }

        get(CaptureResult.LENS_APERTURE)?.let {
            insertFloat(NativeCameraCaptureParameterKey.F_NUMBER, it)
        }

        // With autofocus inactive, the focus state is derived from the requested manual focus and the lens state.
        var afStateComplemented = get(CaptureResult.CONTROL_AF_STATE)?.let {
            // AF states not listed here, such as the passive scan states, map to STABLE, and a
            // missing AF state also yields STABLE.
            when (it) {
                CaptureResult.CONTROL_AF_STATE_INACTIVE ->
                    AfState.INACTIVE
                CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN ->
                    AfState.FOCUSING
                CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ->
                    AfState.FOCUSED_LOCKED
                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ->
                    AfState.NOT_FOCUSED_LOCKED
                else ->
                    AfState.STABLE
            }
        } ?: AfState.STABLE
        // Only INACTIVE is refined further, and if any of the four nested values is null the state
        // stays INACTIVE.
        if (afStateComplemented == AfState.INACTIVE) {
            result.request[CaptureRequest.CONTROL_AF_MODE]?.let { afMode ->
                get(CaptureResult.LENS_STATE)?.let { lensState ->
                    get(CaptureResult.LENS_FOCUS_DISTANCE)?.let { lensFocusDistance ->
                        result.request[CaptureRequest.LENS_FOCUS_DISTANCE]?.let { _lensFocusDistance ->
                            if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                                afStateComplemented = if (lensState == CaptureResult.LENS_STATE_MOVING) {
                                    AfState.FOCUSING
                                } else if (abs(_lensFocusDistance - lensFocusDistance) < 0.05f) {
                                    AfState.MANUAL_FOCUSED
                                } else {
                                    AfState.INACTIVE
                                }
                            } else {
                                // An inactive AF state under any AF mode other than OFF is
                                // reported as STABLE.
                                afStateComplemented = AfState.STABLE
                            }
                        }
                    }
                }
            }
        }
        // In MANUAL_FOCUSED the requested distance replaces the measured one, which was shown to
        // be within 0.05 of it.
        result.request.let { request ->
            (
                if (afStateComplemented == AfState.MANUAL_FOCUSED)
                    request.get(CaptureRequest.LENS_FOCUS_DISTANCE)
                else get(CaptureResult.LENS_FOCUS_DISTANCE)
                )?.let {
                insertFloat(NativeCameraCaptureParameterKey.LENS_FOCUSING_DISTANCE, it)
            }
        }

        get(CaptureResult.SENSOR_SENSITIVITY)?.let {
            insertFloat(NativeCameraCaptureParameterKey.ISO, it.toFloat())
        }

        get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW)?.let {
            // Rolling shutter skew is also reported in nanoseconds and is converted to seconds the
            // same way as exposure time.
            insertFloat(NativeCameraCaptureParameterKey.ROLLING_SHUTTER_SKEW, (it * 1e-9).toFloat())
        }
    }
}

/**
 * Focus state derived from a capture result.
 */
private enum class AfState {
    /**
     * Fallback for unknown or missing AF states and for AF modes other than OFF while AF is
     * inactive.
     */
    STABLE,
    FOCUSING,
    FOCUSED_LOCKED,
    NOT_FOCUSED_LOCKED,
    /**
     * Set only when the AF mode is OFF, the lens is not moving and the measured distance is within
     * 0.05 of the requested one.
     */
    MANUAL_FOCUSED,
    INACTIVE,
}
