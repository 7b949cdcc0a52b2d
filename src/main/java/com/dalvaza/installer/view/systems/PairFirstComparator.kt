/*
 * Orders Pairs by their numeric first value after conversion to Int, so a first value of 2.9 ties
 * with 2.
 */
package com.dalvaza.installer.view.systems

import kotlin.Pair

class PairFirstComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            ((a as Pair<*, *>).first as Number).toInt(),
            ((b as Pair<*, *>).first as Number).toInt()
        )
    }
}
