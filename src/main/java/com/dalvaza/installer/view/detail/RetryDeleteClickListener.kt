/*
 * Repeats a failed single-battery delete through the observer's view model, using the system id
 * that was captured when the snackbar was built.
 */
package com.dalvaza.installer.view.detail

import android.view.View
import com.dalvaza.installer.model.data.DeviceType

class RetryDeleteClickListener(private val sysId: Long, private val observer: SnackbarErrorObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.viewModel.deleteDevices(
            sysId,
            DeviceType.AC_BATTERIES.value,
            arrayListOf<String>(observer.fragment.battery.serialNumber)
        )
    }

}
