/*
 * Success depends only on the provision status in the pair's second slot; the device map is
 * ignored and no payload is sent.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.utils.listeners.CallCompleteListener

private suspend fun notifyEnsembleDataFetched(
    listener: CallCompleteListener<Any>?,
    ensembleData: Pair<Map<String, String>?, EnsembleDevicesProvisionStatus?>
) =
    listener?.onComplete(ensembleData.second != null, null)
