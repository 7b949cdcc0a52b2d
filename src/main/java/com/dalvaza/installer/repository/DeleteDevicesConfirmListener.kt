/*
 * Dialog button handler that resumes a suspended coroutine with true, so code waiting on the
 * dialog's answer proceeds as confirmed.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.content.DialogInterface
import com.dalvaza.installer.model.data.envoy.DeviceType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DeleteDevicesConfirmListener(
    private val continuation: Continuation<Boolean>,
    context: Context,
    type: DeviceType,
    i: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        continuation.resume(true)
    }
}
