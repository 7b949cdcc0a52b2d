/*
 * Takes the result of a profile call and stores it as the repository's user profile, but only when
 * the response is a non-null profile and no secondary account is logged in.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class FetchProfileListener<T>(
    private val repo: SettingsRepo,
    private val context: Context) : CallCompleteListener<Any?> {
    override fun onComplete(result: Boolean?, response: Any?) {
        val user = response as Profile?
        if ( ( PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn != true) && (user != null) ) {
            repo.userProfile.value = user
        }
    }

}
