package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Bridges the callback API to a coroutine; the continuation must be resumed exactly once per call.
 */
internal class EnsemblePairingStatusContinuationCallback(
  private val continuation: Continuation<EnsemblePairingStatus?>,
  private val repo: EnvoyProvisionRepo,
  private val context: Context
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    data as EnsemblePairingStatus?
    continuation.resume(data)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    repo.setError(
      context.getString(R.string.unable_to_complete_provisioning),
      Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY
    )
    // Errors resume with null instead of throwing, so the suspended caller must treat null as
    // failure.
    continuation.resume(null)
  }
}
