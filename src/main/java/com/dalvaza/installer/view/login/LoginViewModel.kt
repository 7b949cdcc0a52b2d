/*
 * Exposes LoginRepo's LiveData to the login screen and forwards login requests with the
 * application context. The public fields are assigned the repository's own LiveData objects, so
 * values the repository posts appear here directly. login returns at once, and its results arrive
 * later through these fields.
 */
package com.dalvaza.installer.view.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.view.base.BaseViewModel

class LoginViewModel(application: Application) : BaseViewModel<LoginRepo>(application, LoginRepo()) {
    private val loginRepo: LoginRepo = getRepository()
    val loginError: MutableLiveData<String?>
    val apiCallStatus: MutableLiveData<Boolean>
    val isConsumer: MutableLiveData<Boolean>
    /**
     * The base error text from the repository, such as the unknown error set on an unexpected
     * token failure.
     */
    private val errorMessage = loginRepo.getErrorText()
    val passwordExpired: MutableLiveData<Boolean>
    val hasItkAccessError: MutableLiveData<String?>

    init {
        loginError = loginRepo.loginErrorRef
        apiCallStatus = loginRepo.apicallStatusRef
        isConsumer = loginRepo.isConsumer
        passwordExpired = loginRepo.passwordExpired
        hasItkAccessError = loginRepo.hasItkAccessError
    }

    fun login(email: String, password: String) {
        loginRepo.login(
            getApplication(),
            email,
            password
        )
    }
}
