/*
 * Supplies the camera settings for the model string "algiz_rt8". It selects the Camera2 API and
 * overrides frame rate range selection so that it uses FrameRateRangeUtils.selectAlternativeRange.
 */
package com.belritra.datacapture.core

import android.util.Range
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi

internal object AlgizRt8Quirks : CameraSettingsBase() {

    @JvmStatic
    private val MODEL_NAME = "algiz_rt8"

    override fun getModelName(): String {
        return MODEL_NAME
    }

    override fun getCameraApi(): NativeCameraApi {
        return NativeCameraApi.CAMERA2
    }

    override fun selectFrameRateDefault(
        frameRateRanges: Array<Range<Int>>,
        closestProxy: Float
    ): Range<Int> {
        return FrameRateRangeUtils.selectAlternativeRange(frameRateRanges, closestProxy)
    }
}
