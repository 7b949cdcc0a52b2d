package com.dalvaza.installer.view.support.envoyreplacement

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse
import com.dalvaza.installer.model.data.EnvoyReplacementScreenEvent
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.utils.UiText
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * view model for envoy replacement
 *
 */
class EnvoyReplacementViewModel (
    application: Application,private val appCoroutineDispatcher: AppCoroutineDispatcher
) : BaseViewModel<LanneLixRepo>(application, LanneLixRepo()) {

    val repo = getRepository()
    val currentStep = repo.getCurrentStep()
    val oldEnvoySerialNumber = repo.getOldEnvoySerialNumber()
    val newEnvoySerialNumber = repo.getNewEnvoySerialNumber()
    val submitResponse = repo.getSubmitResponse()
    var isWholeSolrovoUnitReplacementForRow=MutableLiveData<Boolean>()
        private set

    /**
     * replay = 1 keeps the last event, so a collector that subscribes after emission (e.g. after a
     * configuration change) still receives it; with extraBufferCapacity = 0, emit suspends until
     * slow subscribers take the replayed slot.
     */
    private val _envoyReplacementScreenEventFlow =
        MutableSharedFlow<EnvoyReplacementScreenEvent>(
            replay = 1,
            extraBufferCapacity = 0
        )
    val envoyReplacementScreenEventFlow = _envoyReplacementScreenEventFlow.asSharedFlow()

    fun updateEnvoyReplacementStep(mode: LanneLixEnvoyRequest.EnvoyReplacementStep,isWholeSolrovoUnitReplacementForRow:Boolean=false) {
        // The flag is written before the step so observers of currentStep read the matching flag
        // value; it resets to false whenever the caller omits it.
        this.isWholeSolrovoUnitReplacementForRow.value=isWholeSolrovoUnitReplacementForRow
        currentStep.value = mode
    }

    /**
     * Emits from a separate coroutine so callers on any dispatcher do not suspend; events launched
     * this way are not guaranteed to arrive in call order.
     */
    private fun updateEvent(event: EnvoyReplacementScreenEvent) = viewModelScope.launch {
        _envoyReplacementScreenEventFlow.emit(event)
    }

    /**
     * Common method to set new envoy solrovo serial number
     * @param serialNumber the input serial number that needs to be updated
     */
    fun setNewSolrovoSerialNumber(serialNumber: String?) {
        repo.setNewSolrovoSerialNumber(serialNumber)
    }

    /**
     * Common method to set new envoy serial number
     * @param serialNumber the input serial number that needs to be updated
     */
    fun setNewSerialNumber(serialNumber: String?) {
        repo.setNewSerialNumber(serialNumber)
    }

    /**
     * Common method to set old solrovo serial number
     * @param serialNumber the input serial number that needs to be updated
     */
    fun setOldSolrovoSerialNumber(serialNumber: String?) {
        repo.setOldSolrovoSerialNumber(serialNumber)
    }

    /**
     * Common method to set old serial number
     * @param serialNumber the input serial number that needs to be updated
     */
    fun setOldSerialNumber(serialNumber: String?) {
        repo.setOldSerialNumber(serialNumber)
    }

    /**
     * Validates the old and new serial numbers and the connectivity, then submits
     * the replacement request on the IO dispatcher and emits the resulting screen event.
     *
     * @param shouldReplaceSolrovoWholeUnitWithEnvoy true to replace the whole solrovo unit with the envoy
     */
    fun submitEnvoyEnvoyReplacementRequestFromStepTwo(shouldReplaceSolrovoWholeUnitWithEnvoy:Boolean) =
        viewModelScope.launch(appCoroutineDispatcher.io) {
            // This body runs on the IO dispatcher, so LiveData values are read here and not
            // posted.
            val app = getApplication<Application>()
            val oldSerialNumber: String? = oldEnvoySerialNumber.value
            val newSerialNumber: String? = newEnvoySerialNumber.value
            // Null and empty both count as missing: e.g. old "" with new "123" shows the
            // provide-all-info toast and sends nothing.
            if (oldSerialNumber.isNullOrEmpty() || newSerialNumber.isNullOrEmpty()) {
                updateEvent(
                    EnvoyReplacementScreenEvent.ShowToast(
                        UiText.StringResource(R.string.provide_all_info)
                    )
                )
                return@launch
            }

            // Comparison is exact and case-sensitive, so "abc" and "ABC" pass this check.
            if (oldSerialNumber == newSerialNumber) {
                updateEvent(
                    EnvoyReplacementScreenEvent.ShowToast(
                        UiText.StringResource(R.string.same_serial_number)
                    )
                )
                return@launch
            }

            // Connectivity is checked after the input checks, so input errors are reported even
            // while offline.
            if(!NetworkUtility.isDeviceOnLine(app)){
                updateEvent(
                    EnvoyReplacementScreenEvent.ShowToast(
                        UiText.StringResource(R.string.this_feature_requires_internet_connectivity)
                    )
                )
                return@launch
            }

            // Loading is shown only after every check passes, so early returns never leave it set.
            repo.setLoading(app.getString(R.string.loading))
            val response =
                repo.submitEnvoyReplacementRequest(
                    app,
                    oldSerialNumber,
                    newSerialNumber,
                    shouldReplaceSolrovoWholeUnitWithEnvoy
                )

            when (response) {
                is Either.Right -> {
                    val envoyReplacementApiResponse: EnvoyReplacementApiResponse? =
                        response.value
                    // A null body, null newEnvoy or null partNumber all yield a success event
                    // carrying null.
                    val deviceId = envoyReplacementApiResponse?.newEnvoy?.partNumber
                    updateEvent(EnvoyReplacementScreenEvent.ReplacementRequestSuccess(deviceId))
                }

                is Either.Left -> {
                    // Any failure moves the screen to step three instead of showing an error
                    // toast.
                    updateEvent(EnvoyReplacementScreenEvent.GotoStep3)
                }
            }
            // Cleared after both branches; if submitEnvoyReplacementRequest throws, this line is
            // skipped and loading stays set.
            repo.setLoading()
        }

    /**
     * submit envoy replacement request
     */
    fun submitEnvoyReplacementRequest(shouldReplaceSolrovoWholeUnitWithEnvoy:Boolean){
        val context = getApplication<Application>()
        // Unlike the step-two path, this call does no input or connectivity checks and shows no
        // loading state.
        repo.submitEnvoyReplacementRequest(context,shouldReplaceSolrovoWholeUnitWithEnvoy)
    }

}
