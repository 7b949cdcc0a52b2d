package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.EnSystem

/**
 * A predicate that two systems are exactly equal
 */
class EnSystemEqualityPredicate : EqualityPredicate<EnSystem> {
    override fun areEquivalent(old: EnSystem, new: EnSystem): Boolean {
        // Equivalence means exact equality (EnSystem is a data class), not a looser check.
        return old == new
    }
}
