package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

internal suspend fun SelroBexBaseRepo.fetchEnsembleInventory(
    context: Context,
): List<EnsembleInventory>? =
    coroutineScope {

        // suspendCoroutine cannot be cancelled; a failure still resumes with null, so the caller
        // cannot tell an error from an empty result.
        suspendCoroutine { continuation ->
            getEnsembleInventory(context, object : CallCompleteListener<List<EnsembleInventory>?> {
                override fun onComplete(success: Boolean, data: List<EnsembleInventory>?) {
                    // If the scope is no longer active, the continuation is never resumed and this
                    // call stays suspended.
                    if (isActive) {
                        continuation.resume(data)
                    }
                }

            })
        }

    }
