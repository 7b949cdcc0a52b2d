/*
 * Adapts saving to an owner-receiving callback: the owner passed in is ignored, and the owner
 * given at construction is validated and saved.
 */
package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.core.data.system.Owner

class ExistingOwnerSaver(
    private val fragment: EditSystemDetailsFragment,
    private val existingOwnerOrHost: Owner
) : (Owner) -> Unit {
    override fun invoke(it: Owner) {
        fragment.validateAndSave(existingOwnerOrHost)
    }
}
