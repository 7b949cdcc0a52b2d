/*
 * Sorts provision details by updated, largest first: the arguments are swapped, so for 5 and 9,
 * compareValues(9, 5) puts 9 ahead.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail

class ProvisionDetailsDescendingComparator<T>
    : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val detail = o1 as EnvoyProvisionDetail
        val detail2 = o2 as EnvoyProvisionDetail
        return compareValues(detail2.updated, detail.updated)
    }
}
