/*
 * Handles the reply to a dry contact configuration read and records the outcome in the repo's
 * envoyProvision obteRenStatus. When the response holds configs, compareObteRenConfig decides
 * whether the status is marked updated. A missing config list marks no dry contact, and an API
 * error marks API_FAILED and records an envoy error. Each path rebuilds the provision status list
 * before the listener is told, so the listener reads the new state.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class ObteRenFromEnvoyCallback(
  private val repo: EnvoyProvisionRepo,
  private val context: Context,
  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
  override fun onSuccess(data: Any?, headers: Headers) {
    data as ObteRenEnvoyGetResponse?
    Timber.i("Dry Contact Configuration details sent to envoy")
    if (data?.obteRenConfigs != null) {
      // A true result marks the status updated and clears any earlier error code. The false branch
      // stores the response but leaves errorCode as it was.
      if (repo.compareObteRenConfig(context, data.obteRenConfigs!!)) {
        repo.envoyProvision?.obteRenStatus?.let {
          it.errorCode = null
          it.obteRenConfig = data
          it.message = context.getString(R.string.updated)
          it.updated = true
        }
      } else {
        repo.envoyProvision?.obteRenStatus?.let {
          it.obteRenConfig = data
          it.message = context.getString(R.string.not_updated)
          it.updated = false
        }
      }
    } else {
      // A response without obteRenConfigs, or a null body, is recorded as no dry contact on the
      // envoy, yet the listener still gets success.
      repo.envoyProvision?.obteRenStatus?.let {
        it.errorCode = ProvisionError.NO_DRY_CONTACT_ON_ENVOY
        it.updated = false
      }
    }
    repo.updateProvisionStatusList(context)
    listener?.onComplete(true, null)
  }

  override fun onError(code: Int, data: Any?, headers: Headers?) {
    repo.setError("Unable to get Dry Contacts Info", Exception(data.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    repo.envoyProvision?.obteRenStatus?.let {
      it.errorCode = ProvisionError.API_FAILED
      it.updated = false
    }
    repo.updateProvisionStatusList(context)
    listener?.onComplete(false, null)
  }
}
