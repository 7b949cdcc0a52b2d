/*
 * Sorts regions by toLowCase'd name with compareValues, so a null region or a null name comes
 * before every named one.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.utils.toLowCase

class RegionNameComparator : Comparator<CountriesResponse.Country.Region?> {

    override fun compare(o1: CountriesResponse.Country.Region?, o2: CountriesResponse.Country.Region?): Int {
        return compareValues(o1?.name?.toLowCase(), o2?.name?.toLowCase())
    }


}
