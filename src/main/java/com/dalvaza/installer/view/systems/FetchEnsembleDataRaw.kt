package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until EnvoyRawDataCompleteListener resumes the continuation; cancelling the caller abandons
 * the wait, but the request already sent still runs.
 */
suspend fun EnsembleRepo.fetchEnsembleDataRaw(context: Context): EnsembleRawData? =
    suspendCancellableCoroutine { cont ->
        fetchEnchargeRawData(
            context,
            currentEnsembleSerialNumber,
            isForceRequest,
            EnvoyRawDataCompleteListener<EnsembleRawData>(cont)
        )
    }
