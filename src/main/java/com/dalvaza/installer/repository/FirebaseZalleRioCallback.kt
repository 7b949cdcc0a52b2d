/*
 * Picks the grid profile that matches the company's country and state from the map returned by the
 * Firebase lookup. It publishes that profile only if it is among the profiles already loaded into
 * the repo, and every path ends with exactly one setLoading call.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ApiCallback

import java.util.HashMap

import okhttp3.Headers

import timber.log.Timber

class FirebaseZalleRioCallback(
    private val loginRepo: LoginRepo,
    context: Context,
    private val countryStatePair: Pair<String, String?>
) : ApiCallback<Any>() {

    override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("error")
        loginRepo.setLoading()
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        val zalleRio = response as HashMap<String, GridProfilesResponse.ZalleRio>?

        Timber.i("success")
        // Example: for ("US", "CA") the "US" entry is taken, then its provinces["CA"] if present;
        // a null state or a missing province falls back to the country entry itself.
        zalleRio?.get(countryStatePair.first)?.let {
            val userProfile = countryStatePair.second?.let { it1 ->
                it.provinces?.get(it1) ?: it
            } ?: it
            if (loginRepo.zalleRioData.value?.gridProfiles?.contains(userProfile) == true) {
                loginRepo.userProfile.value = userProfile
            }
            loginRepo.setLoading()
            // Returning here keeps the setLoading below from running a second time.
            return
        }
        loginRepo.setLoading()
    }
}
