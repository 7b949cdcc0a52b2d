/*
 * Continues the login data chain after the app version fetch completes. Whatever the success flag
 * or result, it takes the repo and context from the GridProfilesCallback that created it and
 * starts the profile fetch, which reports to ProfileCallback.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class AppVersionCallback(private val gridProfilesCallback: GridProfilesCallback) :
        CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        val envoyPackageVersionsResponse: EnvoyPackageVersionsResponse? =
                result as EnvoyPackageVersionsResponse?

        val loginRepo = gridProfilesCallback.loginRepo
        val context = gridProfilesCallback.context
        DalvazaHelper.fetchProfile(
                context, ProfileCallback(loginRepo, context)
        )
    }
}
