/*
 * Dialog button handler that resumes a suspended coroutine with false, so code waiting on the
 * dialog's answer learns the choice was declined.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.content.DialogInterface
import com.dalvaza.installer.model.data.envoy.DeviceType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DeleteDevicesCancelListener(
    private val continuation: Continuation<Boolean>,
    context: Context,
    type: DeviceType,
    i: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        continuation.resume(false)
    }
}
