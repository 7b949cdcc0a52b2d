package com.dalvaza.installer.utils.system

import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.toLowCase

/**
 * Sorts items by name, ignoring letter case; a null name sorts first. Non-ZalleRio elements
 * throw.
 */
class SystemUtilsComparator2<T> : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int =
        compareValues((o1 as ZalleRio).name?.toLowCase(), (o2 as ZalleRio).name?.toLowCase())
}
