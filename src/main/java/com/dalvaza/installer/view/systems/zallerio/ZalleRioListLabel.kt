/*
 * Pairs each list label with its text string and its rounded background drawable, both given as
 * Android resource ids.
 */
package com.dalvaza.installer.view.systems.zallerio

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class ZalleRioListLabel(@StringRes val text: Int, @DrawableRes val background: Int) {
    Default(R.string.default_, R.drawable.drawable_backgroud_rounded_grey),
    Recommended(R.string.recommended, R.drawable.drawable_backgroud_rounded_green)
}
