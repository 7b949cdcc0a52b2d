package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import java.util.Comparator

// Orders provision details by their update time, newest first
class DescendingUpdatedComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped to sort newest first; every element must be an EnvoyProvisionDetail or
     * the cast throws.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as EnvoyProvisionDetail).updated,
            (a as EnvoyProvisionDetail).updated
        )
}
