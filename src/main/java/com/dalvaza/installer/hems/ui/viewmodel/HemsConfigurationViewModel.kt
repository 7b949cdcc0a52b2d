/*
 * Passes the repository's authorization, activation and error LiveData to the UI and starts
 * repository calls in viewModelScope, which cancels them when the view model is cleared. Callers
 * get results by observing these LiveData, not from return values.
 */
package com.dalvaza.installer.hems.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.hems.data.model.HemsActivationConfigDataGateway
import com.dalvaza.installer.hems.data.model.HemsAuthConfigDataGateway
import com.dalvaza.installer.hems.data.repo.HemsRepository
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The repository is built with the IO dispatcher and handed to the base class.
 */
class HemsConfigurationViewModel(application: Application) : BaseViewModel<HemsRepository>(application, HemsRepository(Dispatchers.IO)){

    val repo : HemsRepository = repository

    val authorizationData : MutableLiveData<HemsAuthConfigDataGateway>
    val activationData : MutableLiveData<HemsActivationConfigDataGateway>
    val unexpectedError : MutableLiveData<String>

    /**
     * These hold the references the repository returns at construction, so its updates reach
     * observers of this view model.
     */
    init {
        authorizationData = repo.authorizationData
        activationData = repo.activationData
        unexpectedError = repo.unexpectedError
    }

    fun getHemsAuthorizationStatus(system: EnSystem) {
        viewModelScope.launch {
            repo.getHemsAuthorizationStatus(system, getApplication<Application>())
        }
    }

    /**
     * showLoader defaults to true and is passed to the repository unchanged.
     */
    fun getHemsActivationStatus(system : EnSystem, showLoader : Boolean =true) {
        viewModelScope.launch {
            repo.getHemsActivationStatus(system, getApplication<Application>(), showLoader)
        }
    }

    /**
     * Runs on the calling thread, unlike the two calls above, which launch coroutines.
     */
    fun resetJwtToken(){
        repo.resetJwtToken(getApplication<Application>())
    }
}
