/*
 * Shows the fragment's liveStatusLoadingDialog, the one OpenLiveVitalsResultAction dismisses, and
 * does nothing without an activity.
 */
package com.dalvaza.installer.view.systems.systemstatus

class ShowLiveStatusLoadingDialogAction(private val fragment: SystemStatusFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.supportFragmentManager?.let { it1 ->
            fragment.liveStatusLoadingDialog.show(
                it1, "liveStatusLoadingDialog"
            )
        }
    }
}
