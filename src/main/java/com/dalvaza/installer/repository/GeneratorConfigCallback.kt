/*
 * Relays the generator config API result to an optional listener. A success passes the parsed body
 * on with true; an error records an envoy error on the repo and reports false with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class GeneratorConfigCallback(
  private val repo: EnvoyProvisionRepo,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<GenConfigResponse>() {
  override fun onSuccess(data: GenConfigResponse?, headers: Headers) {
    Timber.i("Generator config details fetched from envoy")
    listener?.onComplete(true, data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    // On a null body, data.toString() gives the text "null", so the exception always carries a
    // message.
    repo.setError("Unable to get Generator Config Info", Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    listener?.onComplete(false, null)
  }
}
