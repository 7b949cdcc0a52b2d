/*
 * Records the user's online or offline choice into the shared flag, shows a dialog, then runs
 * GatewayUpdateTask on an IO coroutine.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.utils.DialogUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GatewayChoiceHandler(private val isOffline: Ref.BooleanRef, private val fragment: ChangeZalleRioFragment) :
    (Boolean) -> Unit {
    override fun invoke(isOnline: Boolean) {
        // The callback receives online state while the tasks read isOffline, so the value is
        // inverted.
        isOffline.element = !isOnline
        invoke()
    }

    /**
     * Calling this directly reuses whatever the flag already holds.
     */
    operator fun invoke() {
        DialogUtils.showDialog(fragment.activity, false)
        CoroutineScope(Dispatchers.IO).launch {
            GatewayUpdateTask(fragment, isOffline).invoke()
        }
    }
}
