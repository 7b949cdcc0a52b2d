/*
 * Sorts DeviceAndArrayInfo so that EnvoyInfo entries with an index come first in ascending order
 * and those with index -1 go last. Any pair that is not two EnvoyInfo entries compares as equal.
 */
package com.dalvaza.installer.view.systems.daltenor

import androidx.compose.runtime.internal.StabilityInferred

import com.dalvaza.installer.model.data.DeviceAndArrayInfo

import java.util.Comparator

@StabilityInferred(parameters = 0)
class DeviceListComparator: Comparator<DeviceAndArrayInfo> {
    override fun compare(
        o1: DeviceAndArrayInfo,
        o2: DeviceAndArrayInfo
    ): Int {
        if (o1 is DeviceAndArrayInfo.EnvoyInfo && o2 is DeviceAndArrayInfo.EnvoyInfo) {
            return if (o1.index == -1 && o2.index == -1) {
                0
            } else if (o1.index == -1 && o2.index != -1) {
                1
            } else if (o1.index != -1 && o2.index == -1) {
                -1
            } else {
                if (o1.index < o2.index) {
                    -1
                } else {
                    1
                }
            }
        }
        return 0
    }
}
