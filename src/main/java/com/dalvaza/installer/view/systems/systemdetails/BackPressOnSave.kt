/*
 * Leaves the screen after a save by triggering the activity's back press; skipped silently when
 * the fragment has no activity.
 */
package com.dalvaza.installer.view.systems.systemdetails

class BackPressOnSave(
    private val fragment: EditSystemDetailsFragment
) {
    fun execute() {
        fragment.activity?.onBackPressed()
    }
}
