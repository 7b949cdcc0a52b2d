/*
 * Reads the fetched profile's company country and state. When a country is known and the device is
 * online, it requests the default grid profile map from the Firebase database URL and hands the
 * pair to FirebaseZalleRioCallback for matching. A null or empty country, or being offline, ends
 * the chain with setLoading instead.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class ProfileCallback(
    private val loginRepo: LoginRepo, private val context: Context,
) :
    CallCompleteListener<Profile> {
    override fun onComplete(success: Boolean?, result: Profile?) {
        val profile = result as Profile?
        val country = profile?.companyDetails?.country
        val state = profile?.companyDetails?.state
        if (country.isNullOrEmpty()) {
            loginRepo.setLoading()
        } else {
            // The state may stay null, which makes the matching use the country entry alone.
            val countryStatePair: Pair<String, String?> = Pair(country, state)
            if (NetworkUtility.isDeviceOnLine(context)) {
                val defaultZalleRioCall =
                    ApiClientHelper.getInstance(context, context.getString(R.string.firebase_database_url))
                defaultZalleRioCall?.defaultZalleRio?.enqueue(
                    FirebaseZalleRioCallback(
                        loginRepo,
                        context,
                        countryStatePair
                    )
                )
            } else {
                loginRepo.setLoading()
            }
        }
    }
}
