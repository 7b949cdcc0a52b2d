/*
 * Tells an optional listener the generator data step finished, always passing true and a null
 * payload.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal suspend fun notifyGeneratorDataFetched(listener: CallCompleteListener<Any>?) {
    listener?.onComplete(true, null)
}
