/*
 * Camera settings for the model string "glass 2". It replaces the base settings with a modified
 * copy. When configuring Camera.Parameters, it applies an exposure bias of at least -1.0 and puts
 * the larger preview dimension first.
 */
package com.belritra.datacapture.core

import android.hardware.Camera

internal object Glass2Quirks : CameraSettingsBase() {

    @JvmStatic
    private val MODEL_NAME = "glass 2"

    @JvmStatic
    private val SETTINGS = CameraParams.copyOf(super.getSettings(), false, 0.0f, false, false, 57)

    override fun getModelName(): String {
        return MODEL_NAME
    }

    override fun getSettings(): CameraParams {
        return SETTINGS
    }

    override fun configureParameters(camParams: Camera.Parameters) {
        applyExposureBias(camParams, Math.max(SETTINGS.exposureBias, -1.0f))

        // For example, a 480×640 preview becomes 640×480.
        camParams.setPreviewSize(
            Math.max(camParams.previewSize.width, camParams.previewSize.height),
            Math.min(camParams.previewSize.width, camParams.previewSize.height)
        )
    }
}
