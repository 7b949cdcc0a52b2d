/*
 * Lazily creates one shared, initially empty list of option items.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.view.custom.BottomOptionsSheet

internal val allStateList: ArrayList<BottomOptionsSheet.OptionItem> by lazy { arrayListOf() }
