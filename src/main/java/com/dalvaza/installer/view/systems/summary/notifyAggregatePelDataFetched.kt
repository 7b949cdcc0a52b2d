/*
 * Reports success with no payload to the listener, if one is given, without checking anything.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.listeners.CallCompleteListener

private suspend fun notifyAggregatePelDataFetched(listener: CallCompleteListener<Any>?) {
    listener?.onComplete(true, null)
}
