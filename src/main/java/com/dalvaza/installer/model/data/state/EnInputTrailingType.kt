/*
 * Describes what an input field shows at its trailing end: either an icon resource with a tint and
 * content description, or a text label with a color, both defaulting to theme colors.
 */
package com.dalvaza.installer.model.data.state

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.compose.ui.graphics.Color
import com.dalvaza.installer.utils.ui.theme.EnColor

/**
 * Trailing item in input field
 */
sealed class EnInputTrailingType {
    data class Icon(
        @DrawableRes @RawRes val iconRes: Int,
        val iconColor: Color = EnColor.Black_18,
        val contentDescription: String = ""
    ) : EnInputTrailingType()

    data class Text(
        val value: String,
        val color: Color = EnColor.GrayishBrown
    ) : EnInputTrailingType()
}
