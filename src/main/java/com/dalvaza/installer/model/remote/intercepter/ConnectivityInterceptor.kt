/*
 * Blocks each request before it is sent when NetworkUtility reports the device offline. Otherwise
 * the request proceeds unchanged.
 */
package com.dalvaza.installer.model.remote.intercepter

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ConnectivityInterceptor(private val mContext: Context) : Interceptor {

    /**
     * Inner so it can read mContext for a string-resource message; as an IOException, OkHttp
     * callers receive it like a network failure.
     */
    inner class NoConnectivityException : IOException() {
        override fun getLocalizedMessage(): String {
            return mContext.getString(R.string.ap_mode_connection_error)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetworkUtility.isDeviceOnLine(mContext)) {
            throw NoConnectivityException()
        }
        return chain.proceed(chain.request())
    }
}
