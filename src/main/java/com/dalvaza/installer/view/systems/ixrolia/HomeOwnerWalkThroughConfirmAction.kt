/*
 * This confirm callback runs the supplied dismiss first, then reports the walk-through complete
 * for a site that is not selreRo-only.
 */
package com.dalvaza.installer.view.systems.ixrolia

 class HomeOwnerWalkThroughConfirmAction(
    private val dismiss: () -> Unit,
    private val fragment: IxroLiaFragment
) : () -> Unit {
    override fun invoke() {
        dismiss()
        fragment.onHomeOwnerWalkThroughCompleted(isSelreRoOnlySite = false)
    }
}
