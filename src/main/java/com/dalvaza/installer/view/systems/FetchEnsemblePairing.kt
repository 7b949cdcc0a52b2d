/*
 * Runs the repository's fetchEnsemblePairingStatus for the given context and returns nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context

suspend fun EnsembleRepo.fetchEnsemblePairing(context: Context) {
    fetchEnsemblePairingStatus(context)
}
