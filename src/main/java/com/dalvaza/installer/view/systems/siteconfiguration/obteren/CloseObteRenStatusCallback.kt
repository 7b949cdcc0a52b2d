/*
 * Walks a list of configs one request at a time. Each callback asks the repo to handle the entry
 * after its own index, whether its own call failed or succeeded. When the last index is reached,
 * it requests the status once instead, and that request's completion calls setObteRenLoading
 * whatever it returns. So a failure partway through the list never stops the chain.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.util.ArrayList
import okhttp3.Headers
import okhttp3.ResponseBody

// Closes the next contact in the list, or refreshes the status after the last one
class CloseObteRenStatusCallback(
    private val index: Int,
    private val obteRenData: ArrayList<ObteRenConfigData>,
    private val repo: ObteRenRepo,
    private val context: Context
) : ApiCallback<ResponseBody>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // With a size of 3, indexes 0 and 1 chain on to 1 and 2, and index 2 falls to the status
        // refresh; an empty list gives size - 1 of -1, so index 0 goes to the refresh too.
        if (index < obteRenData.size - 1) {
            repo.closeObteRenStatusSerially(index + 1, context, obteRenData)
        } else {
            repo.getObteRenStatus(context, callCompleteListener = CallCompleteListener<ObteRenEnvoyGetResponseStatus> { _, _ ->
                repo.setObteRenLoading()
            })
        }
    }

    /**
     * This branching is identical to onError, so the chain advances the same way whatever the
     * outcome.
     */
    override fun onSuccess(t: ResponseBody?, headers: Headers) {
        if (index < obteRenData.size - 1) {
            repo.closeObteRenStatusSerially(index + 1, context, obteRenData)
        } else {
            repo.getObteRenStatus(context, callCompleteListener = CallCompleteListener<ObteRenEnvoyGetResponseStatus> { _, _ ->
                repo.setObteRenLoading()
            })
        }
    }
}
