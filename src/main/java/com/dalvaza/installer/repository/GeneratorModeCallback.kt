/*
 * Forwards the generator mode response to an optional listener after casting the untyped body to
 * the toggle-switch status type. An error records an envoy error on the repo and reports false
 * with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class GeneratorModeCallback(
  private val repo: EnvoyProvisionRepo,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    // The cast only checks the type. A body of any other type throws ClassCastException here,
    // before logging, while null passes through.
    data as GeneratorsStatusForToggleSwitch?
    Timber.i("Generator Mode details fetched from envoy")
    listener?.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    repo.setError("Unable to get Generator Mode Info", Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener?.onComplete(false, null)
  }
}
