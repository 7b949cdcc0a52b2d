/*
 * Passes the login repository's LiveData to callers and forwards grid-profile fetches and
 * password-reset requests to that repository along with the application context. It keeps no state
 * of its own. Each LiveData field is the object the repository returned when this view model was
 * constructed, so the repository's updates reach observers directly.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.repository.LoginRepo
import com.dalvaza.installer.view.base.BaseViewModel

class LoginViewModel(application: Application) : BaseViewModel<LoginRepo>(application, LoginRepo()) {
    val repo get() = repository


    val loginRepo: LoginRepo = repo

    // exposed login data
    val loginError: MutableLiveData<String> = loginRepo.loginError
    val apiCallStatus: MutableLiveData<Boolean> = loginRepo.apiCallStatus

    // exposed profile data
    val zalleRioData: MutableLiveData<GridProfilesResponse> = loginRepo.zalleRioData

    // user profile selected by user
    var userProfile: MutableLiveData<GridProfilesResponse.ZalleRio> = loginRepo.userProfile

    /**
     * Fetch grid profiles
     */
    fun fetchGridProfiles() {

        loginRepo.fetchGridProfiles(getApplication())
    }

    /**
     * Request a password reset for forgot password
     */
    fun resetPassword(emailAddress: String?) {

        // The email address is forwarded as given, and a null address is not checked here.
        loginRepo.resetPassword(getApplication(), emailAddress)
    }
}
