/*
 * Orders envoy list entries by ascending envoyIndex using compareValues, where a null index, if
 * present, sorts first.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.view.systems.EnvoyListFragment

class EnvoyIndexComparator : Comparator<EnvoyListFragment.EnvoyListModel> {
    override fun compare(o1: EnvoyListFragment.EnvoyListModel, o2: EnvoyListFragment.EnvoyListModel): Int {
        return compareValues(o1.envoyIndex, o2.envoyIndex)
    }
}
