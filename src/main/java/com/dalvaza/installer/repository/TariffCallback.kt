/*
 * Forwards the tariff response to an optional listener after casting the untyped body to
 * TariffRequest. An error records an envoy error on the repo and reports false with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class TariffCallback(
  private val repo: EnvoyProvisionRepo,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    data as TariffRequest?
    Timber.i("Tariff details fetched from envoy")
    listener?.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    // Unlike the sibling callbacks, data?.toString() leaves the exception message null when the
    // body is null, rather than setting it to the text "null".
    repo.setError("Unable to get Tariff Info", Exception(data?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener?.onComplete(false, null)
  }
}
