/*
 * Pairs a drawable resource id with an optional styled caption.
 */
package com.dalvaza.installer.utils.ui.dialog

import androidx.annotation.DrawableRes
import androidx.compose.ui.text.AnnotatedString

data class ImageWithSubText(@DrawableRes val image: Int, val subText: AnnotatedString?)
