/*
 * Wraps the fragment as a (Boolean) -> Unit callback that forwards the flag to
 * onEnvoySummaryCompleted.
 */
package com.dalvaza.installer.view.systems.ixrolia

class EnvoySummaryCompletedListener(
    private val fragment: IxroLiaFragment
) : (Boolean) -> Unit {

    override fun invoke(isCompleted: Boolean) {
        fragment.onEnvoySummaryCompleted(isCompleted)
    }
}
