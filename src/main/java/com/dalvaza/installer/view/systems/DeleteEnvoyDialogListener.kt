/*
 * Handles the two buttons of the delete-Envoy confirmation shown by EnvoyDetailsFragment. The
 * branch is fixed by index when the listener is built, and the dialog's which argument is ignored.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment

import android.content.DialogInterface
import android.os.Bundle
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

class DeleteEnvoyDialogListener(
    private val index: Int,
    private val fragment: EnvoyDetailsFragment,
    private val bundle: Bundle
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Index 0 logs the choice and asks the fragment's view model to delete this Envoy's serial
        // number from its system. Index 1 only logs the cancel, and any other index does nothing.
        // With no view model, the delete is skipped but still logged.
        when (index) {
            0 -> {
                Timber.i("Delete Envoy selected")
                AnalyticsUtil.getInstance()
                    .logEvent(fragment.context, "Deleting unsynced Envoy selected", bundle)
                fragment.viewModel?.let { model ->
                    val systemId = fragment.system.systemId
                    val envoySerialNumber = fragment.envoy.serialNumber
                    val listOfSerialNums = arrayListOf<String?>(envoySerialNumber)
                    model.deleteDevices(systemId, listOfSerialNums)
                }
            }
            1 -> AnalyticsUtil.getInstance()
                .logEvent(fragment.context, "Deleting unsynced Envoy cancelled", bundle)
        }
    }
}
