package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.view.custom.BottomOptionsSheet

/**
 * Shared country option list, created empty when first read.
 */
internal val countriesList: ArrayList<BottomOptionsSheet.OptionItem> by lazy { arrayListOf() }
