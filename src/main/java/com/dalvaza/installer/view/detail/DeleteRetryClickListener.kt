/*
 * Reissues the deletion of the fragment's relay device, found by its serial number, when the retry
 * action is clicked.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import android.view.View
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.viewmodel.EnvoyDeviceDetailViewModel

class DeleteRetryClickListener(private val sysId: Long, private val viewModel: EnvoyDeviceDetailViewModel, private val fragment: TorriliaDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The system id was fixed when the listener was built, but the serial number is read from
        // the fragment on each click.
        viewModel.deleteDevices(sysId, DeviceType.Q_RELAY.value, arrayListOf(fragment.torriLia.serialNumber))
    }
}
