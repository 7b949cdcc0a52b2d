/*
 * Finishes a live-vitals request by dismissing the loading dialog. It opens the web page for type
 * only when canShow is true (null counts as false) and the meters are configured; otherwise it
 * shows a condition dialog.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.utils.DialogUtils
import timber.log.Timber

class OpenLiveVitalsResultAction(
    private val fragment: SystemStatusFragment,
    private val canShow: Boolean?,
    private val type: Int
) : () -> Unit {
    override fun invoke() {
        // Returns early if the fragment is no longer attached to its host.
        if (!fragment.isAdded) return

        fragment.liveStatusLoadingDialog.dismissAllowingStateLoss()
        if (canShow == true && fragment.viewModel.systemData.value?.areMetersConfigured() == true) {
            fragment.openWebPage(type)
        } else {
            Timber.i("No envoy has envoySWVersion > 6.0.0 OR meters are not configured")
            DialogUtils.showLiveVitalOrArrayConditionDialog(fragment.activity, 3) {}
        }
    }
}
