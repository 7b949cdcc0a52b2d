/*
 * Handles the reply to an envoy info request at envoyIp. On success it parses the XML body,
 * records Entrez support and publishes the IP and serial number through envoySerialNumberIp. A 301
 * error retries the request, and any other error publishes null.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import com.dalvaza.installer.model.data.EnvoyDiscoveryData
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.FileUtils
import java.net.HttpURLConnection
import okhttp3.Headers
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import timber.log.Timber

class EnvoySerialNumberCallback(
    private val context: Context, private val repo: SelroBexRepo, private val envoyIp: String,
) : ApiCallback<ResponseBody>() {
    override fun onError(responseCode: Int, json: Any?, headers: Headers?) {
        Timber.i("Couldn't fetch the envoy info - %s",responseCode)
        // On a 301 the Entrez flag is set before getEnvoySerialNumber is called again with the
        // same IP. Loading is not cleared on this path.
        if (responseCode==HttpURLConnection.HTTP_MOVED_PERM) {
            Timber.i("Trying with https [Entrez]..")
            PreferencesManager.getInstance(context)?.setEntrezSupported(true)
            repo.getEnvoySerialNumber(context,envoyIp)
        } else {
            repo.setLoading()
            repo.envoySerialNumberIp.value = null
        }
    }

    override fun onSuccess(responseBody: ResponseBody?, headers: Headers) {
        try {
            // If reading or parsing fails, the catch block logs the error and leaves
            // envoySerialNumberIp unchanged.
            val gson =
                Persister().read(PhysicalEnvoy::class.java, FileUtils.getStringFromResponseBody(responseBody))
            Timber.i("Envoy info details fetched : %s", gson?.device?.serialNumber)

            // A null web_tokens counts as false, and this code only ever sets the flag to true.
            var isEntrezSupported = false
            if (gson?.web_tokens != null) {
                isEntrezSupported = gson.web_tokens!!
            }
            if (isEntrezSupported) {
                PreferencesManager.getInstance(context)?.setEntrezSupported(true)
            }

            // With no serial number, null is published, which is the same value the non-301 error
            // path posts.
            val envoyDiscoveryData = gson?.device?.serialNumber?.let {
                EnvoyDiscoveryData(
                    envoyIp,
                    it
                )
            }
            repo.envoySerialNumberIp.value = envoyDiscoveryData
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        // This call sits outside the try, so loading is cleared after both a successful parse and
        // a caught failure.
        repo.setLoading()
    }
}
