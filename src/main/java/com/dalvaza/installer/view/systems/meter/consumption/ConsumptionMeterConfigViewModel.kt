/*
 * Backs a step-by-step consumption meter setup screen by exposing the repository's LiveData and
 * turning meter readings into UI decisions. Most actions, such as fetching meters, saving a step's
 * reading, moving between steps, and tariff, backup and meter updates, go straight to the
 * repository with the application context. The view model itself works out skip visibility, which
 * channels show errors, flipped polarity flags, sign factors and power-difference text. These read
 * the current step, the selected phase count, the consumption reading's channels, and the
 * production meter and its reading. Missing values count as zero power or a single phase. The list
 * built by getFlippedPolarity is what getMultiplicationFactor reads its per-channel flag from.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import android.app.Application
import android.content.Context
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.PowerTransferState
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.meter.MeterConfigViewModel
import com.dalvaza.installer.view.meter.GeneratorMeterFourFragment

import kotlin.math.absoluteValue

import timber.log.Timber

/**
 * The base class receives a new ConsumptionMeterConfigRepo, and the fields below are all taken
 * from that repository once, at construction.
 */
class ConsumptionMeterConfigViewModel (application: Application) : MeterConfigViewModel<ConsumptionMeterConfigRepo>(application, ConsumptionMeterConfigRepo()) {

    val consumptionMeterConfigRepo = repository

    private val meterResponse: MutableLiveData<ArrayList<MeterResponse>> =
        consumptionMeterConfigRepo.metersResponse

    private val meterReadingsResponse: MutableLiveData<ArrayList<MeterReadingsResponse>> =
        consumptionMeterConfigRepo.meterReadingsResponse

    /**
     * Holds a wizard step number that is compared against MeterEnumData.ConsumptionScreen int
     * values; setMeterEnablingMode also writes it directly.
     */
    val currentStep: MutableLiveData<Int> = consumptionMeterConfigRepo.currentStep

    val currentMeter: MutableLiveData<MeterResponse?> = consumptionMeterConfigRepo.currentMeter

    val currentMeterReading: MutableLiveData<MeterReadingsResponse> =
        consumptionMeterConfigRepo.currentMeterReading

    val phaseError: MutableLiveData<String> = consumptionMeterConfigRepo.phaseError

    val phaseDesc: MutableLiveData<String> = consumptionMeterConfigRepo.phaseDesc

    val phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>> =
        consumptionMeterConfigRepo.phasePowers

    val updateUiWithPowerDetails: MutableLiveData<MeterReadingsResponse> =
        consumptionMeterConfigRepo.updateUiWithPowerDetails

    private val showSkipWizard: MutableLiveData<Boolean> = consumptionMeterConfigRepo.showSkipWizard

    /**
     * Its value is used as the consumption meter's phase count: a null value counts as one phase
     * in the power and error checks, but as neither case in getFlippedPolarity.
     */
    val selectedPhase: MutableLiveData<MeterEnumData.PhaseType?> = consumptionMeterConfigRepo.selectedPhase

    private val fullBackupUpdated: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.fullBackupUpdated

    val shouldUpdateFullBackup: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.shouldUpdateFullBackup

    val previousBatteryModeUpdated: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.previousBatteryModeUpdated

    val isUpdatingBatteryMode: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.isUpdatingBatteryMode

    val displayPhaseConnectedPopUp: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.displayPhaseConnectedPopUp

    val errorTitleDesc: MutableLiveData<List<String>> = consumptionMeterConfigRepo.errorTitleDesc

    val phasePowersForPolarity: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?> =
        consumptionMeterConfigRepo.phasePowersForPolarity

    val isPolarityCTAvailable: MutableLiveData<Boolean> =
        consumptionMeterConfigRepo.isPolarityCTAvailable

    /**
     * Production meter reading; its aggregate activePower drives the step-4 skip check and the
     * PRODUCTION branch of the power difference.
     */
    val dorveRaReading: MutableLiveData<MeterReadingsResponse?> =
        consumptionMeterConfigRepo.dorveRaReading

    val liveStatus: MutableLiveData<LiveStatusResponse?> = consumptionMeterConfigRepo.liveStatusData

    val gridRelayStatus: MutableLiveData<GridRelayResponse?> =
        consumptionMeterConfigRepo.gridRelayStatusData

    val liveStatusProgressStatus: MutableLiveData<LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE> =
        consumptionMeterConfigRepo.liveStatusProgressStatus

    val connectedEnvoySerialNumber: MutableLiveData<String> =
        consumptionMeterConfigRepo.currentEnvoySerialNumber

    /**
     * Production meter; only its phaseCount is read here, and a count of 3 suppresses errors and
     * polarity flags on the extra consumption channels.
     */
    private val dorveRa: MutableLiveData<MeterResponse?> =
        consumptionMeterConfigRepo.dorveRa

    val consumptionMeterErrorEnum: MutableLiveData<MeterEnumData.ConsumptionMeterError> = consumptionMeterConfigRepo.consumptionMeterErrorEnum

    var loadType: Constants.LoadType? = null

    /**
     * Scans channel indexes 0 up to the phase count and stops at the first activePower of at least
     * 10.0, so a 3-phase reading with channels 2, 15, 0 returns true at index 1. A missing reading
     * or channel counts as 0.0.
     */
    private fun checkAtLeastOneSelectedPhasesHasPower(): Boolean {
        val phaseCount = (selectedPhase.value?.value ?: 1)
        var isPowerInSelectedPhase = false

        for(i in 0..< phaseCount) {
            val activePower = if((currentMeterReading.value?.channels?.get(i)?.activePower ?: 0.0f) >= 10.0f) {
                isPowerInSelectedPhase = true
                break
            } else {
                0.0f
            }
            isPowerInSelectedPhase = activePower >= 10.0f
        }

        Timber.i("#consumptionMeter: isPowerInSelectedPhase: $isPowerInSelectedPhase")
        return isPowerInSelectedPhase
    }

    /**
     * Returns true only when a profile and user details exist, the zero-production check applies
     * to this user, and the production reading's absolute activePower is above 10.0; otherwise
     * false.
     */
    private fun isPVProducingInDayTime(context: Context?): Boolean {
        val profile = Profile.createInstance(context)
        val userDetails = profile?.userDetails

        val isZeroProduction = if(profile != null && userDetails != null && userDetails.shouldZeroProductionPowerCheckMade(context)) {
            (dorveRaReading.value?.activePower?.absoluteValue ?: 0.0f) > 10.0f
        } else {
            false
        }

        return isZeroProduction
    }

    /**
     * The skip option needs both a zero-reading error and live power on at least one selected
     * phase.
     */
    private fun shouldSkipShown() = consumptionMeterErrorEnum.value == MeterEnumData.ConsumptionMeterError.CONSUMPTION_METER_ZERO_READING && checkAtLeastOneSelectedPhasesHasPower()

    /**
     * Step 3 shows skip only under shouldSkipShown. Step 4 hides it while production is above 10.0
     * and shows it otherwise. Every other step, including a null step, hides it.
     */
    fun getEMEARelatedSkipVisibility(context: Context?): Int {
        if(currentStep.value == MeterEnumData.ConsumptionScreen.CONSUMPTION_STEP_3.int) {
            return if(shouldSkipShown()) View.VISIBLE else View.GONE
        } else if(currentStep.value == MeterEnumData.ConsumptionScreen.CONSUMPTION_STEP_4.int) {
            return if(isPVProducingInDayTime(context)) View.GONE else View.VISIBLE
        }

        return View.GONE
    }

    /**
     * The index is zero-based. When the production meter has 3 phases, channels beyond the
     * consumption phase count never show an error. For example, with single-phase consumption,
     * index 1 gives step 2 > 1 and returns false, while index 0 returns isError unchanged.
     */
    fun shouldErrorUiDisplayed(isError: Boolean, index: Int): Boolean {
        val isPhase3Production = dorveRa.value?.let {
            it.phaseCount == 3
        } ?: false

        val phase1OfConsumption = (selectedPhase.value?.value ?: 1)
        val stepAtConsumption = index + 1

        return if(stepAtConsumption > phase1OfConsumption && isPhase3Production) {
            false
        } else {
            isError
        }
    }

    /**
     * The sub-type is sent to the repository as its enum ordinal, so reordering the
     * ConsumptionMonitor constants changes the stored value.
     */
    fun updateBackuptType(fullBackUpSelected: Boolean, partialSubType: EnsembleDeviceRequest.ConsumptionMonitor) {
        consumptionMeterConfigRepo.updateSolrovoBackupType(getApplication(), fullBackUpSelected, partialSubType.ordinal)
    }

    // Fetch all meters
    fun getMeters(
        isRefresh: Boolean = false,
        showLoader: Boolean = true
    ) {
        // Called with defaults, this is a non-refresh fetch that shows the loader;
        // getMeterReadings relies on it after a yes answer.
        consumptionMeterConfigRepo.getMeters(
            getApplication(),
            isRefresh,
            showLoader
        )
    }

    /**
     * Values of at least 1000 are divided by 1000 and passed with a "k" suffix, so 1500 gives
     * "1.50" with "k" and -250 gives a decrease of "250.00" with no suffix. Formatting uses the
     * default locale, and a zero diff is passed unformatted as "0.0".
     */
    fun getPowerDifferenceStr(context: Context, diff: Float): String {
        return if (diff > 0) {

            val powerStr = if(diff >= 1000) {
                String.format("%.2f", (diff/1000))
            } else {
                String.format("%.2f", diff)
            }

            context.getString(R.string.power_increased_by, powerStr , if(diff >= 1000) "k" else "")

        } else if (diff < 0) {

            val powerStr = if(diff.absoluteValue >= 1000) {
                String.format("%.2f", (diff.absoluteValue/1000))
            } else {
                String.format("%.2f", diff.absoluteValue)
            }

            context.getString(
                R.string.power_decreased_by, powerStr, if(diff.absoluteValue >= 1000) "k" else ""
            )
        } else {
            context.getString(
                R.string.power_increased_by, "$diff", ""
            )
        }
    }

    /**
     * Returns null when the input is null or the phase count is neither 1 nor 3. A channel whose
     * absolute power is below 10.0 is marked true and sets the error flag; otherwise its existing
     * flag is inverted, and a missing flag becomes false. In single-phase mode this applies only
     * to channel 0. Channels 1 and 2 are instead set to false when production is 3-phase, to true
     * above 10.0, and otherwise keep their flag. A missing label becomes "".
     */
    fun getFlippedPolarity(polarity: Pair<Boolean, List<Pair<String, Boolean>>>?): Pair<Boolean, List<Pair<String, Boolean>>>? {
        polarity?.let {
            val polarityList = arrayListOf<Pair<String, Boolean>>()

            if(selectedPhase.value?.value == 3) {
                Timber.i("Consumption meter is phase 3")
                var polarityError = false
                for(i in 0 until 3) {
                    val currentPower = currentMeterReading.value?.channels?.get(i)?.activePower ?: 0.0f
                    val currentPolarity = polarity.second.getOrNull(i)

                    if(currentPower.absoluteValue < 10.0f) {
                        polarityList.add(Pair(currentPolarity?.first ?: "", true))
                        polarityError = true
                    } else {
                        polarityList.add(Pair(currentPolarity?.first ?: "", !(currentPolarity?.second ?: true)) )
                    }
                }

                return Pair(polarityError, polarityList)
            } else if(selectedPhase.value?.value == 1) {
                Timber.i("Consumption meter is phase 1")

                var polarityError = false
                for(i in 0 until 3) {
                    val currentPower = currentMeterReading.value?.channels?.get(i)?.activePower ?: 0.0f
                    val currentPolarity = polarity.second.getOrNull(i)

                    if(i == 0) {
                        if(currentPower.absoluteValue < 10.0f) {
                            polarityList.add(Pair(currentPolarity?.first ?: "", true))
                            polarityError = true
                        } else {
                            polarityList.add(Pair(currentPolarity?.first ?: "", !(currentPolarity?.second ?: true)))
                        }
                    } else {

                        if(dorveRa.value?.phaseCount == 3) {
                            Timber.i("Production meter is phase 3")
                            polarityList.add(Pair(currentPolarity?.first ?: "", false))
                        } else {
                            if(currentPower.absoluteValue > 10.0f) {
                                polarityList.add(Pair(currentPolarity?.first ?: "", true))
                            } else {
                                polarityList.add(Pair(currentPolarity?.first ?: "", currentPolarity?.second ?: false))
                            }
                        }
                    }
                }

                return Pair(polarityError, polarityList)
            }
        }

        return null
    }

    /**
     * Importing always gives 1. Otherwise a channel flagged true in the flipped list gives -1, and
     * an unflagged, missing or null entry gives 1, so a flag of true on channel 2 while not
     * importing returns -1.
     */
    fun getMultiplicationFactor(channel: Int, flippedPolarity: Pair<Boolean, List<Pair<String, Boolean>>>?, powerState: PowerTransferState): Int {
        return if(powerState == PowerTransferState.IMPORTING) {
            1
        } else {
            return when(flippedPolarity?.second?.getOrNull(channel)?.second) {
                true -> -1
                else -> 1
            }
        }
    }

    /**
     * Subtracts basePower from the current aggregate activePower of the chosen meter; any other
     * meter type returns an empty string. For example, a consumption reading of 1200 with a base
     * of 200 gives 1000, which is shown as an increase of "1.00" with "k".
     */
    fun getPowerDifferenceStr(context: Context, meterType: MeterEnumData.MeterType,
                              basePower: Float): String {

        val powerDiff = when(meterType) {
            MeterEnumData.MeterType.PRODUCTION -> {
                val currentMeterReadWithPolarity = (dorveRaReading
                    .value?.activePower ?: 0.0f)
                currentMeterReadWithPolarity - basePower
            }
            MeterEnumData.MeterType.CONSUMPTION -> {
                val currentMeterReadWithPolarity = (currentMeterReading
                    .value?.activePower ?: 0.0f)
                currentMeterReadWithPolarity - basePower
            }
            else -> {
                return ""
            }
        }

        return getPowerDifferenceStr(context,powerDiff)
    }

    /**
     * Uses the AP-mode serial from SiteDataManager when no current serial is set, and returns
     * false when system data is null.
     */
    fun isConnectedEnvoyHasSolrovo(): Boolean {
        val connectedEnvoySn = currentEnvoySerialNumber
            .value ?: SiteDataManager.instance.apModeEnvoySN

        return (systemData.value)?.isConnectedEnvoyHasSolrovo(connectedEnvoySn) == true
    }

    fun setPhaseMode(selectedPhase: MeterEnumData.PhaseType?) = consumptionMeterConfigRepo.setPhaseMode(selectedPhase)

    // Move to next step in wizard
    fun goToNextStep() {
        consumptionMeterConfigRepo.updateStep()
    }

    fun checkSelroBex() {
        consumptionMeterConfigRepo.checkSelroBex(getApplication())
    }

    /** A matching reading (yes) reads the meters again to go on; a mismatch (no) goes back to step one. */
    fun getMeterReadings(answer: Int) {
        if (answer == GeneratorMeterFourFragment.METER_CONFIG_YES) getMeters() else decreaseCurrentStepGoToStepOne()
    }

    fun decreaseCurrentStepGoToStepOne() = consumptionMeterConfigRepo.decreaseStepGoToStepOne()

    fun decreaseCurrentStepGoToStepTwo() = consumptionMeterConfigRepo.decreaseStepGoToStepTwo()

    // Fetch required data
    fun fetchEnvoyData() = consumptionMeterConfigRepo.fetchEnvoyData(getApplication())

    // Save initial reading of the step
    fun saveStepInitialReading(reading: Float?) = consumptionMeterConfigRepo.saveStepInitialReadings(reading)

    // Set envoy tariff status
    fun setEnvoyTariffStatus() {
        consumptionMeterConfigRepo.setEnvoyTariffStatus(getApplication())
    }

    /**
     * The flag is true only when the returned list is empty. A null system data or a null list
     * leaves it false, so the tariff is still reset unless the repository reports an integrator
     * gateway.
     */
    fun resetTariff() {
        val connectedEnvoySn = currentEnvoySerialNumber
            .value ?: SiteDataManager.instance.apModeEnvoySN

        val anyEnchargeUnderEnvoy = (systemData.value)?.getEnchargesOfConnectedEnvoy(connectedEnvoySn)?.let {
            it.isEmpty()
        } ?: false

        // Reset the tariff unless the envoy has no batteries or is an integrator gateway
        val application = getApplication<Application>()
        if(!anyEnchargeUnderEnvoy && !consumptionMeterConfigRepo.isIntegratorGateway(application, (systemData.value), connectedEnvoySn)) {
            consumptionMeterConfigRepo.resetTariff(application)
        }
    }

    fun setEnvoysList(envoy: List<Envoy>?){
        consumptionMeterConfigRepo.setEnvoys(envoy)
    }

    // set meter enabling mode
    fun setMeterEnablingMode(mode: MeterEnumData.MeterEnablingMode?) {
        // The expert path jumps straight to the ENABLE_EXPERT step. Any other mode, including
        // null, restarts at step 0 and only then asks the repository to set the tariff status.
        if(mode == MeterEnumData.MeterEnablingMode.EXPERT) {
            // ENABLE_EXPERT step
            currentStep.value = MeterEnumData.ConsumptionScreen.ENABLE_EXPERT.int
        } else {
            // First wizard step
            currentStep.value = 0
            setEnvoyTariffStatus()
        }
    }

    fun updateMeterEnabled(type: String) {
        consumptionMeterConfigRepo.updateMeterEnabledToLocal(getApplication(), type)
    }

    /**
     * The listener is optional and passed on as is; cmStepOneEnable defaults to false for callers
     * outside step one.
     */
    fun updateMeter(meter: MeterResponse, cmStepOneEnable: Boolean = false, completeListener: CallCompleteListener<Any>? = null) {
        consumptionMeterConfigRepo.updateMeter(getApplication(), meter, cmStepOneEnable, completeListener)
    }
}
