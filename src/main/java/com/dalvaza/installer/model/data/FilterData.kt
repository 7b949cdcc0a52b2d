/*
 * Option whose title and unique ID are both the filter name.
 */
package com.dalvaza.installer.model.data

class FilterData(val filterName: String) : Option() {
    override val title: String
        get() = filterName

    override val uniqueId: String
        get() = filterName
}
