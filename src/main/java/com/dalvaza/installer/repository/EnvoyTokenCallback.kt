/*
 * Handles the reply to the gateway token request made by SiteDataRepo.fetchEnvoyToken, logging the
 * serial number and calling the repository's setLoading on both paths. On success the response
 * body text is handed to the listener as the token; on error the response code decides how the
 * failure is reported.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.SessionHandler

import java.io.IOException

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class EnvoyTokenCallback(
    repo: SiteDataRepo,
    context: Context,
    envoySerialNumber: String?,
    onCompleteListener: CallCompleteListener<String>?
) : ApiCallback<Any>() {
    private val repo = repo
    private val envoySerialNumber = envoySerialNumber
    private val listener = onCompleteListener

    override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
        Timber.i("Unable to obtain token for %s from AuthMS", envoySerialNumber)
        repo.setLoading()

        when {
            // The comparison ignores case, so "invalid serial number" also gives
            // "un-commissioned". A message that is not a String becomes null and does not match.
            responseCode == 401 -> {
                if ((errorMessage as? String).equals(
                        "Invalid Serial Number",
                        true
                    )
                )
                    listener?.onComplete(false, "un-commissioned")
            }
            responseCode == 403 -> {
                // A 403 goes to the session handler instead of the listener.
                SessionHandler.handler?.onSessionExpired()
            }
            else -> {
                listener?.onComplete(false, null)
            }
        }
    }

    /**
     * string() reads the whole body as text and may throw IOException, which is declared here.
     */
    @Throws(IOException::class)
    override fun onSuccess(data: Any?, headers: Headers) {
        val token = data as ResponseBody?
        Timber.i("Obtained token for %s from AuthMS", envoySerialNumber)
        repo.setLoading()
        listener?.onComplete(true, token?.string())
    }
}
