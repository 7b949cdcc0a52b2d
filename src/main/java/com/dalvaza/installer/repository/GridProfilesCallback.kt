/*
 * Handles the grid profiles response that starts the post-login data chain. On success it stores
 * the response in the repo and chains the app version fetch, whose callback leads on to the
 * profile and Firebase lookups. On failure it clears loading, shows an error and logs an analytics
 * event with the response code.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

import okhttp3.Headers

import timber.log.Timber

/**
 * loginRepo and context are public because AppVersionCallback reads them from this instance to
 * carry on the chain.
 */
class GridProfilesCallback(val loginRepo: LoginRepo, val context: Context) : ApiCallback<Any>() {

    override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
        loginRepo.isLoading.value = false

        // A 404 gets the specific invalid-installer message; every other code gets the generic
        // one.
        if (responseCode == 404) {
            Timber.i("User is neither a self-installer nor belongs to an Installer company")
            loginRepo.errorText.value = context.getString(R.string.invalid_installer_error)
        } else {
            loginRepo.errorText.value = context.getString(R.string.unknown_error)
        }

        val params = Bundle()
        params.putString("error_code", responseCode.toString())
        AnalyticsUtil.getInstance().logEvent(
                context, "grid_profile_loading_error", params
        )
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        val gridProfilesResponse = response as GridProfilesResponse?
        loginRepo.zalleRioData.value = gridProfilesResponse
        DalvazaHelper.fetchAppVersion(
                context, AppVersionCallback(this), loginRepo
        )
    }
}
