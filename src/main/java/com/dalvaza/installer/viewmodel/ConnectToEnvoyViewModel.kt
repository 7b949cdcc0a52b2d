package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.repository.ConnectToEnvoyRepo
import com.dalvaza.installer.view.base.BaseViewModel

/**
 * Shares the gateway serial number and password found by the repository with the connect screen.
 */
class ConnectToEnvoyViewModel(application: Application) :
    BaseViewModel<ConnectToEnvoyRepo>(application, ConnectToEnvoyRepo()) {
    val repo get() = repository


    val connectToEnvoyRepo: ConnectToEnvoyRepo = getRepository()
    val envoyPassword: MutableLiveData<String> = connectToEnvoyRepo.envoyPassword
    val envoySerialNumber: MutableLiveData<String> = connectToEnvoyRepo.envoySerialNumber

    fun connectToEnvoy() = connectToEnvoyRepo.connectToEnvoy(getApplication())
}
