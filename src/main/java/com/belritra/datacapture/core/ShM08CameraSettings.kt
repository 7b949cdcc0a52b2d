/*
 * Settings for the sh-m08 model in any letter case. This model uses the Camera2 API and the
 * alternative frame-rate selection by default, and it keeps the base class's other defaults.
 */
package com.belritra.datacapture.core

import android.util.Range
import com.belritra.datacapture.core.internal.module.source.NativeCameraApi

internal object ShM08CameraSettings : CameraSettingsBase() {
    override val modelPattern = "sh-m08"

    override fun selectFrameRateDefault(
        frameRateRanges: Array<Range<Int>>,
        targetFrameRate: Float,
    ): Range<Int> {
        return selectAlternativeFrameRateRange(frameRateRanges, targetFrameRate)
    }

    override val cameraApi: NativeCameraApi
        get() = NativeCameraApi.CAMERA2
}
