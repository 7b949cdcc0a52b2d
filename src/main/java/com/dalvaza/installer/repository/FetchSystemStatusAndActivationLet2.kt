/*
 * Sends the fetch straight to the repository's offline path, passing the system id and envoy flag
 * unchanged.
 */
package com.dalvaza.installer.repository

import android.content.Context

class FetchSystemStatusAndActivationLet2(
    val repo: SystemStatusRepo,
    val context: Context,
    val systemId: Long,
    val fetchEnvoyInfo: Boolean
) {

    suspend fun invoke() {
        repo.offlineFetch(context, systemId, fetchEnvoyInfo)
    }
}
