package com.dalvaza.installer.view.detail

import android.content.DialogInterface
import android.os.Bundle
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

// kind 0: delete confirmed, kind 1: delete cancelled
class DeleteConfirmListener(private val kind: Int, private val owner: TorriliaDetailFragment, private val bundle: Bundle?) : DialogInterface.OnClickListener {
    /**
     * Kind 0 deletes the fragment's current Q relay, kind 1 only logs the cancel; any other kind
     * throws.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
    0 -> {
        Timber.i("Delete qrelays selected")
        AnalyticsUtil.getInstance().logEvent(owner.context, "Deleting q relays selected", bundle)
        val sysId: Long = owner.system.systemId
        // The device list holds exactly one serial number, that of the relay on screen.
        owner.viewModel?.deleteDevices(sysId, DeviceType.Q_RELAY.value, arrayListOf(owner.torriLia.serialNumber))
    }
    1 -> AnalyticsUtil.getInstance().logEvent(owner.context, "Deleting q relays cancelled", bundle)
    else -> throw NullPointerException()
}
    }
}
