package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.NativeClass

import okhttp3.Headers
import okhttp3.ResponseBody

import org.simpleframework.xml.core.Persister

import timber.log.Timber

class ConnectToEnvoyCallback(
        private val repo: ConnectToEnvoyRepo, //repository for activity(Activity's View Model)
        private val context: Context
) : ApiCallback<ResponseBody>() {

    /**
     * Connection failures are shown as a toast rather than a dialog.
     */
    override fun onError(errorCode: Int, reason: Any?, headers: Headers?) {
        Timber.i("Phone to Envoy connection failed!")
        Timber.i("$reason")
        repo.setLoading()
        repo.setError(context.getString(R.string.envoy_connection_failed), Exception(reason?.toString()), ErrorShow.TOAST, ErrorType.ENVOY)
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {

        // The response body is XML and gets parsed into PhysicalEnvoy.
        val body = response
        val envoy = Persister().read(PhysicalEnvoy::class.java, FileUtils.getStringFromResponseBody(body))

        repo.envoyInfo = envoy
        val serialNumber = envoy?.device?.serialNumber

        // The password is derived only when there is a non-empty serial number; otherwise the
        // connection is reported as failed.
        if(!TextUtils.isEmpty(serialNumber)){
            repo.envoySerialNumber.value = serialNumber

            // The password depends on the serial number and on the "installer" argument.
            val password = NativeClass.emupwGetMobilePasswd(serialNumber, "installer")
            repo.envoyPassword.value = password
        }else
            repo.setError(context.getString(R.string.envoy_connection_failed), Exception(envoy?.toString()), ErrorShow.TOAST, ErrorType.ENVOY)




        // Loading is cleared on both the success and the error path.
        repo.setLoading()


    }
}
