/*
 * Reports failure without payload, so an empty ensemble result counts as a failed fetch.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.utils.listeners.CallCompleteListener

private suspend fun notifyEnsembleDataEmpty(listener: CallCompleteListener<Any>?) =
    listener?.onComplete(false, null)
