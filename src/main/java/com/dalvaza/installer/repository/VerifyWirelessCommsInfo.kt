/*
 * Checks at the same time whether the envoy's cellular modem and comms kit are connected. Each
 * check suspends until its callback resumes a Boolean. The two results are then posted together as
 * one status, and setLoading is called.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun SelroBexBaseRepo.verifyWirelessCommsInfo(context: Context) = coroutineScope {
    val cellularConnected = async {
        suspendCoroutine { fetchCellularInfo(context, CellularConnectedListener<Any?>(it)) }
    }
    val commsKitConnected = async {
        suspendCoroutine {
            val callCompleteListener = CommsKitConnectedListener<Any?>(it)
            // If getClient returns null, nothing is enqueued and the check resumes
            // as not connected.
            EnvoyApiClientHelper
                .getClient(context)
                ?.getZigbeeStatus()
                ?.enqueue(FetchZigbeeInfoCallback(this@verifyWirelessCommsInfo, callCompleteListener))
                ?: it.resume(false)
        }
    }
    // Both awaits run here, so the status is posted only after both checks have resumed. postValue
    // can be called off the main thread.
    cellularModemAndCommsKitConnectivity.postValue(
        EnvoyCommunicationDeviceConnectivityStatus(
            cellularConnected.await(),
            commsKitConnected.await()
        )
    )
    setLoading()
}
