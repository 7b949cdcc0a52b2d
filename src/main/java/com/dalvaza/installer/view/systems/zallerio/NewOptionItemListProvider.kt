/*
 * Returns a new empty option list on every call, so callers never share one mutable list.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.view.custom.BottomOptionsSheet

internal object NewOptionItemListProvider : () -> ArrayList<BottomOptionsSheet.OptionItem> {
    override fun invoke() = ArrayList<BottomOptionsSheet.OptionItem>()
}
