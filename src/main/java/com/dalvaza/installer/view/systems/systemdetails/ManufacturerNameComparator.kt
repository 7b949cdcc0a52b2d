package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.model.data.Manufacturer

/**
 * Orders manufacturers alphabetically by name using compareValues, under which any null name sorts
 * first.
 */
class ManufacturerNameComparator : Comparator<Manufacturer> {
    override fun compare(thisModule: Manufacturer, otherModule: Manufacturer): Int {
        return compareValues(thisModule.name, otherModule.name)
    }
}
