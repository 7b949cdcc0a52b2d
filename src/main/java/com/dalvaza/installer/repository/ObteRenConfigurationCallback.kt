/*
 * Forwards the dry contact response to an optional listener after casting the untyped body to
 * ObteRenEnvoyGetResponse. An error records an envoy error on the repo and reports false with no
 * data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class ObteRenConfigurationCallback(
  private val repo: EnvoyProvisionRepo,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    // A non-null body of another type throws ClassCastException here, so the listener is never
    // called in that case.
    data as ObteRenEnvoyGetResponse?
    Timber.i("Dry contact details fetched from envoy")
    listener?.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    repo.setError("Unable to get Dry Contact Info", Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener?.onComplete(false, null)
  }
}
