/*
 * Holds a shared option-item list, created empty on first access.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.view.custom.BottomOptionsSheet

internal val auStateList: ArrayList<BottomOptionsSheet.OptionItem> by lazy { arrayListOf() }
