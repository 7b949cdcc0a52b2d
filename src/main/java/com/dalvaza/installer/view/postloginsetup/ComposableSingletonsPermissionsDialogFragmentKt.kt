package com.dalvaza.installer.view.postloginsetup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Kept in an object so each lambda is created once and shared by every caller.
 */
object ComposableSingletonsPermissionsDialogFragmentKt {
    // Label shown inside the allow button
    internal val allowButtonContent: @Composable RowScope.() -> Unit = {
        Text("ALLOW")
    }

    // Composable content that draws nothing
    internal val emptyContent: @Composable () -> Unit = {}
}
