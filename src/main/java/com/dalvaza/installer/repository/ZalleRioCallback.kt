/*
 * Reports the grid-profile request's outcome to a listener. A success logs and forwards the body
 * as an AgfProfilesResponse with true. A failure records a grid-profile error on the provisioning
 * repo and reports false with no data.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class ZalleRioCallback(
  private val repo: EnvoyProvisionRepo,
  private val context: Context,
  private val listener: CallCompleteListener<Any?>
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    // The cast throws ClassCastException for any other body type before the listener runs; a null
    // body passes and is forwarded as null.
    data as AgfProfilesResponse?
    Timber.i("Successfully fetched envoy grid profile")
    listener.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    // The error is recorded before the listener runs, so the listener sees it already set.
    repo.setError(context.getString(R.string.there_was_an_error_while_getting_grid_profile), Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener.onComplete(false, null)
  }
}
