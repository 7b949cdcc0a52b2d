/*
 * Wraps a SupportCaseRepo to request a service-manager bearer token and return the repository
 * LiveData that carries it.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.repository.SupportCaseRepo
import com.dalvaza.installer.view.base.BaseViewModel

import timber.log.Timber

class SupportCaseViewModel(application: Application) :
    BaseViewModel<SupportCaseRepo>(application, SupportCaseRepo()) {
    val repo: SupportCaseRepo = repository
    /**
     * Returns the repository's bearerTokenResponse object, the same on every call, rather than a
     * token value.
     */
    fun getBearerToken(userId: String?, password: String?): MutableLiveData<String> {
        // Only the user id is logged, not the password.
        Timber.i("getBearerToken for user :$userId")
        val context: Application = getApplication()
        repo.getServiceManagerBearerToken(context, userId, password)
        return repo.bearerTokenResponse
    }
}
