/*
 * Captures a repo, context, system id and flags, then runs the repo's offlineFetch when invoked.
 */
package com.dalvaza.installer.repository

import android.content.Context

class FetchSystemDataOfflineFetch(
    private val repo: SystemStatusRepo,
    private val context: Context,
    private val systemId: Long,
    private val isForceRequest: Boolean,
    private val fetchEnvoyInfo: Boolean,
) {

    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend operator fun invoke() {
        repo.offlineFetch(context, systemId, fetchEnvoyInfo)
    }
}
