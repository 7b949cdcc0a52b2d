/*
 * Sorts provision details by updated in descending order by swapping the compareValues arguments,
 * which puts entries with a null updated last.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail

class ProvisionDetailDescendingComparator : Comparator<EnvoyProvisionDetail> {

    override fun compare(p0: EnvoyProvisionDetail, p1: EnvoyProvisionDetail): Int {
        return compareValues(p1.updated, p0.updated)
    }
}
