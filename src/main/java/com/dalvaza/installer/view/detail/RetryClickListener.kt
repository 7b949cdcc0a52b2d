/*
 * Retries a failed delete by sending the same system id and the single serial number to the view
 * model held by the failure observer.
 */
package com.dalvaza.installer.view.detail

import android.view.View
import com.dalvaza.installer.model.data.DeviceType

internal class RetryClickListener(private val sysId: Long, private val observer: DeleteFailureObserver,
msg: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.viewModel.deleteDevices(sysId, DeviceType.MICRO_INVERTERS.value, arrayListOf<String>(observer.mi.serialNumber))
    }
}
