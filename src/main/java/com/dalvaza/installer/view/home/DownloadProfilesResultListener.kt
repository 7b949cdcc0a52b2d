/*
 * A result listener whose success, status and error callbacks all ignore their input, for callers
 * that need no reaction.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.listeners.OnResultListener

class DownloadProfilesResultListener : OnResultListener {

    override fun onSuccess() {}

    override fun onStatus(status: Int) {}

    override fun onError(response: ErrorResponse?) {}
}
