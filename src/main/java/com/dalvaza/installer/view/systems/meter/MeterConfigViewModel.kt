/*
 * Exposes the repository's CT polarity and voltage-error LiveData to a meter configuration screen,
 * and passes requests for live status, polarity flips and grid-relay status to the repository
 * along with the application context. validatePhaseForExpertMode combines the current system data
 * with the repository's latest reading to choose one validation error for a production or
 * consumption meter. It tests the possible causes in a fixed order, so only the first match is
 * reported. Subclasses supply the concrete repository through the type parameter.
 */
package com.dalvaza.installer.view.systems.meter

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import timber.log.Timber

abstract class MeterConfigViewModel<T : MeterConfigBaseRepo>(
    application: Application,
    repo: T
) : SelroBexBaseViewModel<T>(application, repo) {

    // get current polarity and saves it for comparison
    val isPolarityCTReversed: MutableLiveData<Boolean> = repository.isPolarityCTReversed

    // Voltage out of range err
    val hasVoltageError: MutableLiveData<Pair<ArrayList<String>, ArrayList<String>>> =
        repository.hasVoltageError


    /**
     * get the current reading/live status from the meters
     */
    fun fetchLiveStatus(auto: LiveStatusUtil.LOADING_SOURCE) {
        repository.getLiveStatus(getApplication(), source = auto)
    }

    /**
     * method to flip the polarity of the CT clamps
     */
    fun reversePolarityCT(phaseErrorInChannel: ArrayList<String>?) {
        Timber.i("Flip polarity: selected phase ${repository.selectedPhase.value?.value}")
        // A null or empty list leaves nothing to flip, so the else branch sets the polarity flag
        // to false for observers to react to.
        if (phaseErrorInChannel != null && phaseErrorInChannel.isNotEmpty()) {
            // Example: with selected phase 1 and channels [a, b, c], only a is flipped, while b
            // and c are just logged.
            phaseErrorInChannel.forEachIndexed { index, it ->
                // Only channels within the selected phase count are flipped, two when no phase is selected
                if (index < (repository.selectedPhase.value?.value ?: 2)) {
                    repository.reversePolarityCT(getApplication(), it)
                } else {
                    Timber.i("Flip polarity: ignored for $it")
                }
            }
        } else {
            Timber.i("Flip polarity: failed as phaseErrorInChannel is empty")
            // Set false to send back the --- selection
            isPolarityCTReversed.value = false
        }
    }

    /**
     * method to validate the meter readings while switch to expert view
     */
    fun validatePhaseForExpertMode(meterType: String): MeterEnumData.MeterValidationErrors {
        // This is true only when system data exists and reports it; a null systemData counts as
        // false here and in the category check below.
        val is3P30BasedNASite = systemData.value?.shouldConsiderAs30Site(getApplication()) == true

        val isEmeaSite = systemData.value?.getSystemCategory(getApplication()) ==
                com.dalvaza.installer.model.data.SystemCategory.ENCHARGE_ONLY
        Timber.i("#$meterType: is 3.0 NA? -> $is3P30BasedNASite: isEmeaSite: $isEmeaSite")

        return when (meterType) {
            MeterUtils.PRODUCTION -> {
                //check for voltage range error
                val (phaseHasVoltageErrorPosVoltChannelList, phaseHasVoltageErrorNegVoltChannelList) = if (isEmeaSite)
                    // Voltage ranges are checked only for the ENCHARGE_ONLY category. Other sites
                    // get two empty lists, so neither voltage branch below can be chosen for them.
                    repository.phaseHasVoltageErrorForProduction(getApplication())
                else Pair(arrayListOf<String>(), arrayListOf<String>())

                //check if the device has CT reversed
                val isPolarityReversedInLiveStatus = repository.dorveRaReading.value?.isPowerNotInRange(
                    is3P30BasedNASite,
                    if (is3P30BasedNASite) Constants.PHASE_COUNT_NA else Constants.PHASE_COUNT_OTHER
                ) == true

                // Branch order sets the priority: polarity, then high voltage, then low voltage,
                // then a near-zero reading. For example, a reversed CT together with a voltage
                // error reports only the polarity issue. A null reading makes both reading checks
                // false.
                when {
                    isPolarityReversedInLiveStatus ->
                        MeterEnumData.MeterValidationErrors.PRODUCTION_POLARITY_ISSUE

                    // The second list of the destructured pair maps to the HIGH issue and the
                    // first list to the LOW issue.
                    phaseHasVoltageErrorNegVoltChannelList.isNotEmpty() ->
                        MeterEnumData.MeterValidationErrors.PRODUCTION_VOLTAGE_HIGH_ISSUE

                    phaseHasVoltageErrorPosVoltChannelList.isNotEmpty() ->
                        MeterEnumData.MeterValidationErrors.PRODUCTION_VOLTAGE_LOW_ISSUE

                    repository.dorveRaReading.value?.isCloseToZero() == true ->
                        MeterEnumData.MeterValidationErrors.PRODUCTION_CLOSE_TO_ZERO_ISSUE

                    else -> MeterEnumData.MeterValidationErrors.ERROR_NONE
                }
            }

            MeterUtils.CONSUMPTION -> {
                // Consumption checks voltage for every site category and has no polarity or
                // near-zero check.
                val (posVolt, negVolt) = repository.phaseHasVoltageError(getApplication())
                when {
                    negVolt.isNotEmpty() ->
                        MeterEnumData.MeterValidationErrors.CONSUMPTION_VOLTAGE_HIGH_ISSUE

                    posVolt.isNotEmpty() ->
                        MeterEnumData.MeterValidationErrors.CONSUMPTION_VOLTAGE_LOW_ISSUE

                    else -> MeterEnumData.MeterValidationErrors.ERROR_NONE
                }
            }

            else -> {
                // Any other meter type passes validation.
                MeterEnumData.MeterValidationErrors.ERROR_NONE
            }
        }
    }

    /**
     * get the current status of the relay
     */
    fun fetchGridRelayStatus() {
        repository.getGridRelayStatus(getApplication())
    }
}
