/*
 * Holds a system id and a listener so that the repo's getObteRenFromDbAndUpdate can be invoked
 * again later through run.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class ObteRenConfigFetchRetry(
    private val repo: ObteRenRepo,
    private val context: Context,
    private val sysId: Long,
    private val callCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>
) {

    /**
     * The stored listener receives the result; run itself returns nothing.
     */
    suspend fun run() {
        repo.getObteRenFromDbAndUpdate(
            context,
            sysId,
            callCompleteListener
        )
    }
}
