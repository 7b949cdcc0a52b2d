package com.dalvaza.installer.view.support.envoyreplacement

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

/**
 * Holds two ready-made content lambdas so the caller picks between a Material-themed and an
 * unthemed surface without building either inline.
 */
internal object EnvoyReplacementComposables {
    // Fragment content on a surface inside the default Material theme.
    val themedContent: @Composable () -> Unit = {
        MaterialTheme {
            Surface {
                FragmentContent()
            }
        }
    }

    // Fragment content on a surface, without a theme around it.
    val surfaceContent: @Composable () -> Unit = {
        Surface {
            FragmentContent()
        }
    }
}
