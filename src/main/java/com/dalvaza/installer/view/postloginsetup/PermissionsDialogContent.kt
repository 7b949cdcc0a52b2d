/*
 * Wraps the fragment's permissions UI in a white Material Surface, so PermissionsDialogFragment's
 * composable content can be shown.
 */
package com.dalvaza.installer.view.postloginsetup

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.dalvaza.installer.utils.ui.theme.EnColor

 class PermissionsDialogContent(private val fragment: PermissionsDialogFragment) {
    @Composable
    fun Content() {
        Surface(
            color = EnColor.white
        ){
            fragment.PermissionsUI()
        }
    }
}
