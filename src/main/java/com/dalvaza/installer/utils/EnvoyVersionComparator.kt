/*
 * Orders versions by envoyVersion alone through compareValues, which sorts a null envoyVersion
 * before any non-null one.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.EssUpgradeVersion

class EnvoyVersionComparator : Comparator<EssUpgradeVersion> {

    override fun compare(o1: EssUpgradeVersion, o2: EssUpgradeVersion): Int {
        return compareValues(o1.envoyVersion, o2.envoyVersion)
    }
}
