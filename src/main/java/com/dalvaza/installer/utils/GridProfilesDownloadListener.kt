/*
 * Models the states of a grid profile download as a sealed hierarchy: not started, success, error
 * with an optional response, or a numeric status update.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.remote.ErrorResponse

sealed class GridProfilesDownloadListener {
    object NotStared : GridProfilesDownloadListener()
    data class OnSuccess(val successFromDownloadManager: Boolean = false): GridProfilesDownloadListener()
    data class OnError(val response: ErrorResponse?): GridProfilesDownloadListener()
    data class OnStatus(val status: Int): GridProfilesDownloadListener() {
        override fun toString(): String = "OnStatus(status=$status)"
    }
}
