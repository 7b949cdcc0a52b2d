/*
 * Forwards the generator schedule response to an optional listener after casting the untyped body
 * to GenScheduleRequest. An error records an envoy error on the repo and reports false with no
 * data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class GeneratorScheduleCallback(
  private val repo: EnvoyProvisionRepo,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    // A non-null body of another type throws ClassCastException here, so the listener is never
    // called in that case.
    data as GenScheduleRequest?
    Timber.i("Generator Schedule details fetched from envoy")
    listener?.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    repo.setError("Unable to get Generator Schedule Info", Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener?.onComplete(false, null)
  }
}
