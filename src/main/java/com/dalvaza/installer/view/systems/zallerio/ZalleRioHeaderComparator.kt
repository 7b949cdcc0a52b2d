/*
 * Sorts profiles by headerTitle in reverse; swapping the arguments also puts a null profile or
 * title after non-null ones.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

class ZalleRioHeaderComparator : Comparator<ZalleRio?> {

    // Descending order by header title
    override fun compare(o1: ZalleRio?, o2: ZalleRio?): Int {
        return compareValues(o2?.headerTitle, o1?.headerTitle)
    }

}
