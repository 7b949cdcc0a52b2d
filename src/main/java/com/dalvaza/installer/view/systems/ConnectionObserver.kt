/*
 * Observer that logs a connection message for a SystemStatusFragment target each time a value
 * arrives. Mode 0, fixed at construction, reports Wi-Fi and mode 1 reports Ethernet.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import androidx.lifecycle.Observer
import timber.log.Timber

class ConnectionObserver(private val mode: Int, private val target: Any) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        when (mode) {
            0 -> {
                // The value must be a Pair or the cast throws. Both of its parts are discarded, so
                // the cast is the only check made.
                val (_, _) = result as Pair<*, *>
                Timber.i((target as SystemStatusFragment).javaClass.simpleName, "Envoy is connected to Wi-Fi")
            }
            1 -> {
                val (_, _) = result as Pair<*, *>
                Timber.i((target as SystemStatusFragment).javaClass.simpleName, "Envoy is connected to Ethernet")
            }
            else -> throw NullPointerException()
        }
    }
}
