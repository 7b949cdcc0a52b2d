/*
 * Wraps an EqualityPredicate as a two-argument Boolean function, forwarding each call unchanged to
 * its areEquivalent method.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.EqualityPredicate

// Bound reference to EqualityPredicate.areEquivalent
internal class AreEquivalentReference(private val predicate: EqualityPredicate<Any?>) : (Any?, Any?) -> Boolean {

    override fun invoke(left: Any?, right: Any?): Boolean {
        return predicate.areEquivalent(left, right)
    }
}
