/*
 * Handles a PCS Envoy info response. Errors are only logged. On success, the response is compared
 * with the PCS settings held here, and the repo sends PCS data to the Envoy when the site supports
 * PCS export and the details differ.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import okhttp3.Headers
import timber.log.Timber

class PcsDetailsCallback(private val context: Context, private val repo: SelroBexBaseRepo, private val pcsData: PcsSettingData) : ApiCallback<PCSEnvoy>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("PCS Improvements:  Failed to fetch PCS Envoy Info - $code ${response}")
    }

    override fun onSuccess(response: PCSEnvoy?, headers: Headers) {
        repo.apply {
            // The export check runs first, so incompatible sites never reach the comparison or the
            // send. A null response is passed on to the comparison as it is.
            if (SystemUtils.isPCSExportCompatible(context, SiteDataManager.instance.site))
            {
                Timber.i("PCS Improvements:  isPCSExportCompatible true")
                if (!this.isPcsDetailsSame(context, response, pcsData)) {
                    this.checkToSendPCSDataToEnvoy(context) // Send PCS data to the Envoy if details are not the same
                } else {
                    Timber.i("PCS Improvements: Pcs Details are Same")
                }
            }
        }
    }
}
