/*
 * Envoy counterpart of GatewayChoiceHandler: stores the inverted online choice in the shared flag,
 * shows a dialog, then runs EnvoyUpdateTask on an IO coroutine.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.utils.DialogUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineChoiceHandler(private val isOffline: Ref.BooleanRef, private val fragment: ChangeZalleRioFragment) :
    (Boolean) -> Unit {
    override fun invoke(isOnline: Boolean) {
        // isOffline is true when the user chose offline.
        isOffline.element = !isOnline
        invoke()
    }

    /**
     * Calling this directly reuses the flag's current value.
     */
    operator fun invoke() {
        DialogUtils.showDialog(fragment.activity, false)
        CoroutineScope(Dispatchers.IO).launch {
            EnvoyUpdateTask(fragment, isOffline).invoke()
        }
    }
}
