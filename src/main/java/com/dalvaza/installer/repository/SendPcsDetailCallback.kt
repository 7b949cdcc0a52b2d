/*
 * Reports the result of sending PCS settings to the Envoy. On success it logs an analytics event
 * recording whether dynamic export limiting was enabled. Both the success and failure paths then
 * log the result and show a long toast with the matching message.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.core.data.envoy.PCSSettingsEnvoy
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DalvazaEventManager
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class SendPcsDetailCallback(private val repo: SelroBexBaseRepo,
                            private val context: Context,
                             private val pcsData: PCSSettingsEnvoy?
) : ApiCallback<ResponseBody>() {

    override fun onSuccess(data: ResponseBody?, responseHeaders: Headers) {
        val pcsSettingResponse: ResponseBody? = data
        val isDynamicExportLimitEnabled =
            pcsData?.pcsSettings?.pcsOffering?.mPUAvoidance ?: false

        DalvazaEventManager.getInstance(context)?.logEvent(
            "pcs_export_limit_sent_to_envoy",
            DalvazaEventParam(isDynamicExportLimitEnabled = isDynamicExportLimitEnabled)
        )
        Timber.i("PCS Info sent successfully to Envoy")
        val message =
            context.getString(R.string.pcs_details_sent_to_envoy_success_updated)
        // The toast is skipped for an empty message, and any throwable raised while showing it is
        // printed rather than rethrown, so the callback itself does not fail.
        try {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onError(statusCode: Int, responseObject: Any?, responseHeaders: Headers?) {
        // Failure only logs and shows a toast; no repo state is changed.
        Timber.i("Failed to send PCS Info - $statusCode ${responseObject?.toString()}")
        val message =
            context.getString(R.string.pcs_details_sent_to_envoy_failed)
        try {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
