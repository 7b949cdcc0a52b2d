package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.listeners.CallCompleteListener

/**
 * notifies the listener that the Zigbee status was fetched
 */
internal fun notifyZigbeeStatusFetched(
    callCompleteListener: CallCompleteListener<Any?>?
) {
    // Always reports success with no payload; a null listener makes this a no-op.
    callCompleteListener?.onComplete(true, null)
}
