/*
 * Handles the two buttons of the delete confirmation. Confirm logs an analytics event and asks the
 * fragment's view model to delete this one micro inverter; cancel only logs an event.
 */
package com.dalvaza.installer.view.detail

import android.content.DialogInterface
import android.os.Bundle
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

/**
 * Kind 0 confirms the micro inverter deletion, kind 1 cancels it.
 */
internal class DeleteDialogClickListener(
    private val kind: Int,
    private val deleteListener: DeleteButtonClickListener,
    private val bundle: Bundle
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, pos: Int) {
        when (kind) {
            0 -> {
                Timber.i("Delete Micro inverter selected")
                AnalyticsUtil.getInstance().logEvent(deleteListener.fragment.context, "Deleting micro inverter selected", bundle)
                // The delete runs only when the inverter has a non-null system id and the fragment
                // has a view model; otherwise confirming only logs.
                deleteListener.mi.systemId?.toLong()?.let {
                    // The device list holds just this inverter's serial number.
                    deleteListener.fragment.viewModel?.deleteDevices(
                        it,
                        DeviceType.MICRO_INVERTERS.value, arrayListOf<String>(
                            deleteListener.mi.serialNumber
                        )
                    )
                }
            }
            1 -> {
                AnalyticsUtil.getInstance().logEvent(deleteListener.fragment.context, "Deleting micro inverter cancelled", bundle)
            }
            else -> throw NullPointerException()
        }
    }
}
