package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener

/**
 * Callback for non-ensemble inventory
 * This callback is triggered when an inventory response is received.
 *
 * @property repo The repository for managing summary data
 * @property context The context used to get the envoy API client
 * @param callCompleteListener Listener to notify when all calls are complete
 */
class NonEnsembleInventoryCallback(
    private val repo: EnvoySummaryRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any>?
) : CallCompleteListener<Any?> {

    /**
     * Called when the inventory request completes.
     *
     * Fetches production data and then inverter data, and notifies the caller
     * whether the inventory, production and inverter requests all succeeded.
     *
     * @param isInventorySuccess Whether the inventory request was successful
     * @param result The result of the inventory request
     */
    override fun onComplete(isInventorySuccess: Boolean, result: Any?) {
        // Production is requested first and inverters only from inside its listener, so the two
        // calls never overlap and the caller hears back once, after both.
        val productionListener = object : CallCompleteListener<Any?> {
            override fun onComplete(isProductionSuccess: Boolean, result: Any?) {
                // If the client or endpoint is null, the inverters request is never enqueued and
                // this listener is called directly with a failed result.
                val invertersListener = object : CallCompleteListener<Any?> {
                    override fun onComplete(isInvertersSuccess: Boolean, result: Any?) {
                        // Only one combined flag reaches the caller; if any of the three requests
                        // failed it is false, and the result is always null.
                        callCompleteListener?.onComplete(
                            (isInventorySuccess && isProductionSuccess && isInvertersSuccess),
                            null
                        )
                    }
                }

                //to fetch inverters
                EnvoyApiClientHelper.getClient(context)?.getInvertersAgfStatus()?.enqueue(
                    FetchInvertersCallback(repo, invertersListener, context)
                ) ?: invertersListener.onComplete(false, null)
            }
        }

        //to fetch production
        EnvoyApiClientHelper.getClient(context)?.getProductionStatus()?.enqueue(
            ProductionInvertersCallback(repo, productionListener, context)
        ) ?: productionListener.onComplete(false, null)
    }
}
