/*
 * Handles the buttons of the dialog that confirms deleting the battery shown in an AC battery
 * detail fragment. The constructor's kind picks the branch: 0 confirms and 1 cancels, and both log
 * an analytics event with the given bundle.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import android.content.DialogInterface
import android.os.Bundle
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

class DeleteBatteriesClickListener(
    private val kind: Int,
    private val fragment: AcBatteryDetailFragment,
    private val bundle: Bundle
) : DialogInterface.OnClickListener {

    /**
     * The pressed button index is ignored and only kind decides what happens, so each button needs
     * its own instance.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                Timber.i("Delete batteries selected")
                AnalyticsUtil.getInstance().logEvent(
                    fragment.context, "Deleting ac batteries selected",
                    bundle
                )
                val system = fragment.system
                // Deletes just this one battery, by serial number, under the system's id; nothing
                // is sent when the fragment has no view model.
                fragment.viewModel?.deleteDevices(
                    system.systemId,
                    DeviceType.AC_BATTERIES.value,
                    arrayListOf<String>(fragment.battery.serialNumber)
                )
                Unit
            }
            1 -> {
                AnalyticsUtil.getInstance().logEvent(
                    fragment.context,
                    "Deleting ac batteries cancelled",
                    bundle
                )
                Unit
            }
            else -> throw NullPointerException()
        }
    }

}
