/*
 * Reads the cached session id and clears the local session cache. When an id was cached, it sends
 * a background logout request carrying that id as a cookie so the server can end the session. The
 * request runs on the IO dispatcher and nothing waits for it. Each outcome is only logged, so the
 * local logout never depends on the network.
 */
package com.dalvaza.installer.view.login

import android.content.Context
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.ApiResultFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Attempts to invalidate backend session for User on Logout.
 */
class InvalidateSessionOnLogoutUseCase(
    private val context: Context,
    private val sessionAndTokenManager: SessionAndTokenManager
) {
    operator fun invoke() {
        val sessionId = sessionAndTokenManager.getSessionAndTokenFromCache()?.sessionId
        // The cache is cleared before the request, and also when no id was cached, so the local
        // state is logged out whatever the server replies.
        sessionAndTokenManager.clearCache()
        if (null == sessionId) return

        CoroutineScope(Dispatchers.IO).launch {
            // A new client is built on each call, aimed at the website URL resolved from the
            // context.
            val client: ApiClientHelper.ApiClient = ApiClientHelper.createInstance(ServerHelper.getWebsiteUrl(context))
            val cookie = "_enlighten_4_session=$sessionId;"
            // Success, a server failure with its code, and no network are the three outcomes, and
            // each only writes a log line.
            when (val result = client.logout(cookie)) {
                is ApiResult.Success -> {
                    Timber.i("invalidateSessionOnLogout success")
                }
                is ApiResult.Failure -> {
                    val errData: ApiResultFailure = result.data
                    Timber.i("invalidateSessionOnLogout failed - ${errData.code}")
                }
                is ApiResult.NoNetwork -> {
                    Timber.i("invalidateSessionOnLogout failed - no network")
                }
            }
        }
    }
}
