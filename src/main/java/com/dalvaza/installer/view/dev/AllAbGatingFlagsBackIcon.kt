/*
 * Draws the ic_back drawable resource as a Material icon inside a composable layout.
 */
package com.dalvaza.installer.view.dev

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dalvaza.installer.R

/**
 * Icono de retroceso sin descripción de contenido.
 */
@Composable
fun AllAbGatingFlagsBackIcon() {
    // With no tint or modifier passed, Icon colors the drawable with the current content color.
    Icon(
        painter = painterResource(R.drawable.ic_back),
        contentDescription = "",
    )
}
