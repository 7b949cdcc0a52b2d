package com.belritra.datacapture.core

import android.util.Range

/**
 * Camera settings for devices whose model matches the 5033 series.
 */
internal object Camera5033Settings : ModelCameraSettings() {
    /**
     * Matches a 5033 model with one trailing letter and an optional _eea suffix, e.g. 5033x_eea.
     */
    override val modelPattern = "5033[a-z](_eea)?"

    override fun selectFrameRateDefault(
        frameRateRanges: Array<Range<Int>>,
        targetFrameRate: Float,
    ): Range<Int> {
        // Only the default path uses the alternative range choice; selectFrameRate keeps the
        // inherited behaviour.
        return selectAlternativeFrameRateRange(frameRateRanges, targetFrameRate)
    }
}
