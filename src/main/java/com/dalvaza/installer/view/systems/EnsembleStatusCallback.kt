package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

/**
 * Reports whether the Solrovo with the given serial is ready for on-grid; listener receives a
 * single Boolean and no extra data.
 */
class EnsembleStatusCallback(
    private val solrovoSN: String,
    private val callCompleteListener: CallCompleteListener<Boolean>?,
    private val repo: SelroBexBaseRepo
) : ApiCallback<EnsembleStatusResponse>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("getEnsembleStatus API failure.." + code)
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(response: EnsembleStatusResponse?, headers: Headers) {
        Timber.i("getEnsembleStatus API Success.." + response)
        // Any missing level, including an unknown serial, yields a null state string, which is
        // handed to the readiness check as is.
        val statusStr = response?.inventory?.serialNums?.get(solrovoSN)?.stateStr
        callCompleteListener?.onComplete(repo.isSolrovoReadyForOnGrid(statusStr), null)
    }
}
