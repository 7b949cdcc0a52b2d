/*
 * Accepts position, option, value and text, and ignores all four.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.Option

internal object BottomSheetOptionSelectedCallback : (Int, Option, Int, String) -> Unit {
    override fun invoke(position: Int, option: Option, value: Int, s: String) {}
}
