/*
 * Drives generator meter setup on top of MeterConfigViewModel and republishes the generator
 * repository's step, reading, phase-power and validation LiveData. getMeters forwards its flags to
 * the repository. validateMeterReading clears the last result, shows a verifying message and runs
 * ValidateMeterReadingCoroutine, which reports back into the repository.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.repository.GeneratorMeterConfigRepo
import com.dalvaza.installer.repository.GeneratorMeterStepProgress
import com.dalvaza.installer.repository.ValidateMeterReadingCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GeneratorMeterConfigViewModel(application: Application) : MeterConfigViewModel<GeneratorMeterConfigRepo>(application, GeneratorMeterConfigRepo()) {

    val generatorMeterConfigRepo = repo
    val currentStep: MutableLiveData<Int> = generatorMeterConfigRepo.currentStep
    val currentMeterReading: MutableLiveData<MeterReadingsResponse?> = generatorMeterConfigRepo.currentMeterReading
    val phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>> = generatorMeterConfigRepo.phasePowers
    val updateUiWithPowerDetails: MutableLiveData<MeterReadingsResponse?> = generatorMeterConfigRepo.updateUiWithPowerDetails
    var generatorStepValidation: MutableLiveData<GeneratorMeterStepProgress?> = generatorMeterConfigRepo.generatorStepValidation
    var generatorStatusRequest: MutableLiveData<String> = generatorMeterConfigRepo.generatorStatusRequest

    fun getMeters(shouldLoad: Boolean = false, hasLoading: Boolean = true) {
        generatorMeterConfigRepo.getMeters(application, shouldLoad, hasLoading)
    }

    fun validateMeterReading() {
        generatorMeterConfigRepo.apply {
            // Cleared first so observers can tell the old outcome apart from the one this run
            // produces.
            generatorStepValidation.value = null
            setLoading(application.getString(R.string.verifying))
            // The scope is created here and is not tied to this view model, so validation keeps
            // running on the IO dispatcher after the view model is cleared. launch returns at
            // once.
            CoroutineScope(Dispatchers.IO).launch { ValidateMeterReadingCoroutine(this@apply, application).execute() }
        }
    }

}
