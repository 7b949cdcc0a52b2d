/*
 * Thin view model that forwards reset requests to its ForgotPasswordRepo and exposes the repo's
 * apiCallStatus instance directly.
 */
package com.dalvaza.installer.view.forgotpassword

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.view.base.BaseViewModel

class ForgotPasswordViewModel(application: Application) :
    BaseViewModel<ForgotPasswordRepo>(application, ForgotPasswordRepo()) {
    private val forgotPasswordRepo = repository
    val apiCallStatus: MutableLiveData<Boolean> = forgotPasswordRepo.apicallStatusRef

    /**
     * Method for API request call for forgot password
     */
    fun resetPassword(email: String) {
        // The Application is passed as context, so the repo's null check never stops this call.
        forgotPasswordRepo.resetPassword(getApplication(), email)
    }
}
