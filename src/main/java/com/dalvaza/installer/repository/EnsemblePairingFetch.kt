/*
 * Fetches ensemble pairing status, then on the main dispatcher stores any non-null result,
 * rebuilds the provision status list and reports success with the response, even when it is null.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EnvoyProvisionRepo.fetchEnsemblePairing(
  context: Context,
  listener: CallCompleteListener<Any?>?,
) {
  val ensemblePairingStatusResponse = getEnsemblePairingStatus(context)
  withContext(Dispatchers.Main) {
    ensemblePairingStatusResponse?.let { ensemblePairingData.value = it }
    updateProvisionStatusList(context)
    listener?.onComplete(true, ensemblePairingStatusResponse)
  }
}
