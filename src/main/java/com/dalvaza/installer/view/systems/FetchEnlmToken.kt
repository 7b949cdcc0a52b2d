/*
 * Fetches a session and token and publishes the outcome on the repo's LiveData. When offline, it
 * posts a network error and stops. Otherwise it wraps the request in a loading state and posts
 * either the token data or an error message.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import timber.log.Timber

suspend fun SiteDataRepo.fetchEnlmTokenTask(context: Context) {
    if (!NetworkUtility.isDeviceOnLine(context)) {
        networkError.postValue(context.getString(R.string.no_internet))
        // Returns before any setLoading call, so no loading state is started.
        return
    }
    setLoading(context.getString(R.string.loading))
    val resource = SessionAndTokenManager.getSessionAndToken(context)
    when (resource.data) {
        null -> {
            // A blank or missing message falls back to the unknown-error text, so the non-null
            // assertion only runs on a non-blank message.
            unexpectedError.postValue(
                if (resource.message.isNullOrBlank()) context.getString(R.string.unknown_error)
                else resource.message!!
            )
        }

        else -> {
            Timber.i("enlm token hems provisioning SUCCESS")
            enlmTokenResponse.postValue(resource.data)
        }
    }
    setLoading()
}
