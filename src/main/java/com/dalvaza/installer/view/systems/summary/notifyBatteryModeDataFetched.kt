/*
 * Reports success without payload to an optional listener; nothing is checked.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.listeners.CallCompleteListener

private suspend fun notifyBatteryModeDataFetched(listener: CallCompleteListener<Any>?) {
    listener?.onComplete(true, null)
}
