/*
 * Holds two composable lambdas that each render one drawable through ZoomableImage, so callers can
 * pass the image as content.
 */
package com.dalvaza.installer.view.systems

import androidx.compose.runtime.Composable

import com.dalvaza.installer.R
import com.dalvaza.installer.view.compose.components.ZoomableImage

internal val usbConnectionFromEnvoyToSolrovoImage: @Composable () -> Unit = {
    ZoomableImage(resourceId = R.drawable.usb_connection_from_envoy_to_solrovo)
}

internal val commsKitUpdateImage: @Composable () -> Unit = {
    ZoomableImage(resourceId = R.drawable.comms_kit_update)
}
