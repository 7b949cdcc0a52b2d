/*
 * Orders range-test devices for the available-devices list so the strongest signal comes first.
 */
package com.dalvaza.installer.view.support

import com.dalvaza.installer.model.data.RangeTestDevice
import java.util.Comparator

// Sorts by descending RSSI
class AvailableRssiComparator<T> : Comparator<RangeTestDevice?> {
    override fun compare(deviceOne: RangeTestDevice?, deviceTwo: RangeTestDevice?): Int {
        // The swapped arguments reverse the natural order, and a null device or null RSSI sorts
        // last.
        return compareValues(deviceTwo?.rssi, deviceOne?.rssi)
    }
}
