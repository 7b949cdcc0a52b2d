package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun EnvoyInventoryFetch.fetchMeters(scope: CoroutineScope) = suspendCoroutine<Boolean> { continuation ->
    val listener = object : SelroBexBaseRepo.StatusListener {
        override fun onComplete(isCompleted: Boolean) {
            // Resume with the result only while the calling scope's job is still active
            scope.coroutineContext[Job]?.let {
                // If the scope's job is cancelled, the continuation is resumed with false so the
                // suspended caller does not stay suspended.
                if (it.isActive) {
                    continuation.resume(isCompleted)
                } else {
                    continuation.resume(false)
                }
            }
        }
    }
    val getFromApi = this.repo.isForceRequest
    val pcsSupported = PreferencesManager.getInstance(this.context)?.abGatedFeatures?.output?.allowPcsSupported ?: false
    val eCharge = PreferencesManager.getInstance(this.context)?.abGatedFeatures?.output?.allowEnchargeOversubscriptionSupported ?: false
    val pvOverSubs = PreferencesManager.getInstance(this.context)?.abGatedFeatures?.output?.allowPvOversubscriptionSupported ?: false
    // Any one of the three gated features being enabled forces a network fetch, even when a cached
    // meter exists.
    val isOversubscribed = pcsSupported || eCharge || pvOverSubs

    if (getFromApi || SiteDataManager.getInstance().meter == null || isOversubscribed) {
        // A null client means no request is made and completion is reported as false.
        val api = EnvoyApiClientHelper.getClient(this.context)?.getMeters()
        api?.enqueue(
            NetworkUtility.getCallback(this.repo.isLoading, this.repo.errorText, this.repo.meters, FetchMeterData(this.repo, this.context, listener))
        )
        if (api == null) listener.onComplete(false)
    } else {
        // With a cached meter and no forced request, completion is reported immediately without
        // network access.
        listener.onComplete(true)
    }
}
