/*
 * Default camera settings that per-model subclasses extend: Camera1 API, no mirrored preview, no
 * autofocus, the default frame-rate choice for both selection methods, and no parameter changes.
 * Subclasses supply modelPattern, and matchesModel tests it against the device model.
 */
package com.belritra.datacapture.core

import android.hardware.Camera.Parameters
import android.util.Range
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi
import kotlin.math.max
import kotlin.math.min

internal abstract class CameraSettingsBase : CameraSettings2 {

    override val settings = CameraParams()

    val options = CameraOptions()

    override val isPreviewMirrored: Boolean
        get() = false

    override val isAutoFocusSupported: Boolean
        get() = false

    override val cameraApi: NativeCameraApi
        get() = NativeCameraApi.CAMERA1

    final override fun matchesModel(model: String): Boolean {
        // The whole string must match, ignoring case, so "sh-m08" matches "SH-M08" but not
        // "SH-M08X". The regex is built again on each call.
        return Regex(modelPattern, RegexOption.IGNORE_CASE).matches(model)
    }

    @Suppress("DEPRECATION")
    fun applyExposureBias(camParams: Parameters, bias: Float) {
        val step: Float = camParams.exposureCompensationStep
        val minBias: Int = camParams.minExposureCompensation
        val maxBias: Int = camParams.maxExposureCompensation

        // The bias is turned into steps and clamped to the camera's range: a bias of 1.0 with a
        // step of 0.33 rounds 3.03 to 3, and a max of 2 then gives 2.
        val rawBias = Math.round(bias / step)
        val reducted = max(minBias, rawBias)

        camParams.exposureCompensation = min(maxBias, reducted)
    }

    override fun selectFrameRate(
        frameRateRanges: Array<Range<Int>>,
        targetFrameRate: Float,
    ): Range<Int> {
        return selectDefaultFrameRateRange(frameRateRanges, targetFrameRate)
    }

    override fun selectFrameRateDefault(
        frameRateRanges: Array<Range<Int>>,
        targetFrameRate: Float,
    ): Range<Int> {
        return selectDefaultFrameRateRange(frameRateRanges, targetFrameRate)
    }

    @Suppress("deprecation", "DEPRECATION")
    override fun configureParameters(camParams: Parameters) {}

}
