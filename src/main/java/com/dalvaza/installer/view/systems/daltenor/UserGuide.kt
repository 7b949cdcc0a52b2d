/*
 * Holds one entry of a user guide list: a heading, an optional numbered position, sub text with an
 * optional bullet character, an optional checkbox and clickable heading links.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.view.View

data class UserGuide(
    val heading: String? = null,
    val position: Int? = null,
    val subText: String? = null,
    val shouldShowNumber: Boolean = true,
    val subTextBulletString: Char? = null,
    val showLink: Boolean? = false,
    val showCheckBox: Boolean = false,
    val checkBoxText: String? = null,
    val hideBulletNumber: Boolean = false,
    val headingLinks: List<Pair<String, View.OnClickListener>>? = null,
)
