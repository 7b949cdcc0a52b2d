/*
 * Orders countries by toLowCase'd name; compareValues places a null country or null name before
 * every named one.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.utils.toLowCase

class CountryNameComparator : Comparator<CountriesResponse.Country?> {

    override fun compare(o1: CountriesResponse.Country?, o2: CountriesResponse.Country?): Int {
        return compareValues(o1?.name?.toLowCase(), o2?.name?.toLowCase())
    }


}
