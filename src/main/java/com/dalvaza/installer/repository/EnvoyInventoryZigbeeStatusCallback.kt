package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

/**
 * Stores the most recent Zigbee status for the site and records failures through the inventory
 * repo's error state.
 */
class EnvoyInventoryZigbeeStatusCallback(private val inventoryRepo: EnvoyInventoryRepo, private val context: Context,
                           private val callCompleteListener: CallCompleteListener<ZigbeeStatus>?
) : ApiCallback<Any>() {

    override fun onError(code: Int, body: Any?, headers: Headers?) {
        // The provisioning error message is reused here, and with ErrorShow.NONE it is not
        // displayed directly.
        inventoryRepo.setError(
            context.getString(R.string.unable_to_complete_provisioning),
            Exception(
                body?.toString()
            ), ErrorShow.NONE, type = ErrorType.ENVOY
        )
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val zigbeeStatus = body as ZigbeeStatus?
        zigbeeStatus?.let {
            SiteDataManager.getInstance().zigbeeStatus = it
        }
        callCompleteListener?.onComplete(true, zigbeeStatus)
    }
}
