/*
 * Camera settings for the model string "nexus 5|nexus 6p". It replaces the base settings with a
 * modified copy and applies an exposure bias of at least -1.0. It chooses its own frame rate range
 * and falls back to FrameRateRangeUtils.selectDefaultRange.
 */
package com.belritra.datacapture.core

import android.hardware.Camera
import android.util.Range

internal object NexusQuirks : CameraSettingsBase() {

    @JvmStatic
    private val MODEL_NAME = "nexus 5|nexus 6p"

    @JvmStatic
    private val SETTINGS = CameraParams.copyOf(super.getSettings(), false, 0.0f, false, false, 59)

    override fun getModelName(): String {
        return MODEL_NAME
    }

    override fun getSettings(): CameraParams {
        return SETTINGS
    }

    override fun configureParameters(camParams: Camera.Parameters) {
        val iso = Math.max(SETTINGS.exposureBias, -1.0f)
        applyExposureBias(camParams, iso)
    }

    override fun selectFrameRateDefault(
        frameRateRanges: Array<Range<Int>>,
        closestProxy: Float
    ): Range<Int> {
        val pandaFpsRange = Range<Int>(7000, 30000)

        // An exact 7000–30000 range wins outright.
        for (fps in frameRateRanges) {
            if (fps.lower == 7000 && fps.upper == 30000) {
                return pandaFpsRange
            }
        }

        var smallestRange: Range<Int>? = null
        var minLower = 30000

        // Otherwise the range ending at 30000 with the lowest lower bound is taken. The strict <
        // keeps the first of any ties and excludes 30000–30000. For example, [15000,30000] and
        // [10000,30000] give [10000,30000].
        for (fps in frameRateRanges) {
            if (fps.lower < minLower && fps.upper == 30000) {
                minLower = fps.lower
                smallestRange = fps
            }
        }

        return if (smallestRange != null) {
            Range(smallestRange.lower, smallestRange.upper)
        } else {
            FrameRateRangeUtils.selectDefaultRange(frameRateRanges, closestProxy)
        }
    }
}
