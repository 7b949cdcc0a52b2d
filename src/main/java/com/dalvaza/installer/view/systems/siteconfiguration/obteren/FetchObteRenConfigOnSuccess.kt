/*
 * Runs after a successful config fetch and passes the context, system id and optional listener
 * unchanged to getObteRenFromDbAndUpdate. It adds no logic of its own.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

suspend fun ObteRenRepo.fetchObteRenConfigOnSuccess(context: Context, sysId: Long, listener: CallCompleteListener<ObteRenConfigDataResponse>?) {
        getObteRenFromDbAndUpdate(context, sysId, listener)
}
