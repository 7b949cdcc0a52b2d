/*
 * Drives the battery phase validation flow: it asks the envoy to start a test, polls the device
 * list until the status reports success or error or the timeout runs out, then checks the detected
 * phases in three stages. Undetected phases are checked first, then mismatches against the
 * selected phase, then imbalance across phases. Each stage sets currentStep, updates isValid and
 * status on the shared enchargeValidationStatusList entries, and either stops with a logged error
 * event or passes on to the next stage. Other methods write the detected phases back to the stored
 * batteries, save the completion flag, and track pairing readiness.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

class IQBatteryPhaseValidationViewModel(
    application: Application,
    private val enchargeValidationRepo: IQBatteryPhaseValidationRepo,
    private val dalvazaEventManager: DalvazaEventManager?,
) :
    SelroBexBaseViewModel<IQBatteryPhaseValidationRepo>(application, enchargeValidationRepo) {

    val isSolrovoUpgradeInProgress = enchargeValidationRepo.isSolrovoUpgradeInProgress
    val isSolrovoHasMinimumVersion = enchargeValidationRepo.isSolrovoHasMinimumVersion
    val isSolrovoReady = enchargeValidationRepo.isSolrovoReady

    val enchargeValidationStatusList = enchargeValidationRepo.enchargeValidationStatusList

    /**
     * Set to true when polling ends without success, when the start command fails, or when the
     * envoy data fetch fails.
     */
    val validationError = enchargeValidationRepo.validationError
    val validationStatus = enchargeValidationRepo.validationStatus
    /**
     * Starts at START; each check method sets its own step before it evaluates the list, so the
     * value names the last stage reached.
     */
    val currentStep = MutableLiveData(ValidationStep.START)
    /**
     * Set only by the imbalance check, and only when it passes while isError is true.
     */
    val validationSuccess = MutableLiveData<Boolean>()
    val phaseValidationLoading = enchargeValidationRepo.phaseValidationLoading


    /**
     * A null status keeps polling; only a status flagged as success or as error stops the loop.
     */
    private fun continueFetch(): Boolean {
        Timber.i("#IQBatteryPhaseValidation: " + "IQ Battery Validation Status: ${validationStatus.value}")
        var continueFetching = true
        if (validationStatus.value?.isSuccess == true) {
            continueFetching = false
        } else if (validationStatus.value?.isError == true) {
           continueFetching = false
        }
        return continueFetching
    }

    internal suspend fun fetchDeviceList() {
        // The configured timeout is in seconds, so 300 becomes 300000 ms; when no config instance
        // exists, the SECONDS_300 constant is used instead.
        val continueFetchUntil =
            (ITKAppConfig.INSTANCE?.phaseValidationTimeout ?: Constants.TimeConstants.SECONDS_300) * 1000L
        // Poll the device list every 5 seconds until validation succeeds, fails or the timeout expires
        withTimeoutOrNull(continueFetchUntil.toLong()) {

            while (true) {
                if (!continueFetch()) return@withTimeoutOrNull
                enchargeValidationRepo.fetchDeviceList(getApplication<Application>())
                delay(5000)
            }

        }
        // Reached after a break or a timeout; anything short of success counts as failure.
        // postValue is used because this runs off the main thread when launched from
        // sendStartTestToEnvoy.
        val isValidationComplete = validationStatus.value?.isSuccess ?: false
        if (!isValidationComplete) {
            validationError.postValue(true)
        }
    }

    fun changePhasesAndUpdateDB(context: Context?, system: EnSystem?) {
        context?.let {
            val encharges = (systemData.value?.encharges ?: arrayListOf())
            val list = enchargeValidationStatusList.value
            Timber.i("#IQBatteryPhaseValidation: " + "Encharges Local Info ${encharges.toJson()}")
            Timber.i("#IQBatteryPhaseValidation: " + "Encharges from Envoy Info ${list.toJson()}")

            // Only entries already marked invalid, matched by serial number, copy their detected
            // phase onto the stored battery as a label, so batteries that passed keep their phase.
            encharges.onEach { encharge ->
                val status = list?.find { obj ->
                    !obj.isValid && obj.serialNumber == encharge.serialNumber
                }
                status?.phaseDetected?.let { phase ->
                    encharge.phase =
                        MeterEnumData.PhaseTypeStringDevice.getLabel(phase.toInt())
                }
            }
            // Aligns the selected phase to the detected one in every entry that has a detection,
            // so a rerun of the mismatch check sees no difference.
            enchargeValidationStatusList.value?.onEach {
                it.phaseDetected?.let { phase ->
                    if (it.phaseSelected != phase) {
                        it.phaseSelected = phase
                    }
                }
            }
            // The database write runs on the IO dispatcher and is skipped when there are no
            // batteries or no system.
            viewModelScope.launch(Dispatchers.IO) {
                if (encharges.isNotEmpty()) {
                    system?.let {
                        enchargeValidationRepo.saveEnsembleDevicesToDB(
                            context, it, encharges as ArrayList<EnsembleDevice>
                        )
                    }
                }
            }

        }
    }

    fun checkForPhaseImbalance(isError: Boolean) {
        currentStep.value = ValidationStep.PHASE_IMBALANCE
        val list = enchargeValidationStatusList.value
        Timber.i("#IQBatteryPhaseValidation: " + "Encharges Info ${list.toJson()}")
        // Counts batteries per detected phase; entries with no detected phase are in none of the
        // three counts.
        val phaseCount1 = list?.count { it.phaseDetected?.toInt() == 1 } ?: 0
        val phaseCount2 = list?.count { it.phaseDetected?.toInt() == 2 } ?: 0
        val phaseCount3 = list?.count { it.phaseDetected?.toInt() == 3 } ?: 0
        var mismatch = 0
        val max = max(phaseCount1, max(phaseCount2, phaseCount3))
        // On ties phase 1 wins, then phase 2.
        val maxPhase = if (phaseCount1 == max) 1 else if (phaseCount2 == max) 2 else 3
        // Phases with zero batteries are replaced by Int.MAX_VALUE so they never become the
        // minimum. Example: counts 3, 1, 0 give max 3 on phase 1 and min 1, so diff is 2.
        val min = min(
            if (phaseCount1 > 0) phaseCount1 else Int.MAX_VALUE,
            min(
                if (phaseCount2 > 0) phaseCount2 else Int.MAX_VALUE,
                if (phaseCount3 > 0) phaseCount3 else Int.MAX_VALUE
            )
        )

        val diff = max - if (min == Int.MIN_VALUE) 0 else min
        // With diff above 1, every battery on the most populated phase is marked invalid and
        // counted. In the example above, the three phase 1 batteries give mismatch 3.
        if (diff > 1) {
            list?.onEach {
                it.isValid = it.phaseDetected?.toInt() != maxPhase
                it.status = StatusType.COMPLETED
                if (it.phaseDetected?.toInt() == maxPhase) {
                    mismatch++
                }
            }
        }
        // One counted battery is not enough for an error. Without an error, a clean run (isError
        // false) marks every entry valid and sets SUCCESS. When isError is true, it only raises
        // validationSuccess.
        if (mismatch > 1) {
            enchargeValidationStatusList.value = list
            dalvazaEventManager?.logEvent(
                "iq_battery_phase_error",
                DalvazaEventParam(errorType = "Phase Imbalance")
            )
        } else {
            if (!isError) {
                currentStep.value = ValidationStep.SUCCESS
                list?.onEach {
                    it.isValid = true
                    it.status = StatusType.COMPLETED
                }
                enchargeValidationStatusList.value = list
            }
            else validationSuccess.value = true
        }
    }

    fun checkForPhaseMismatch(isError: Boolean) {
        currentStep.value = ValidationStep.PHASE_MISMATCH
        val list = enchargeValidationStatusList.value
        Timber.i("#IQBatteryPhaseValidation: " + "Encharges Info ${list.toJson()}")
        var mismatch = 0
        list?.onEach {
            // A battery with no detected phase passes this stage; only a detected phase that
            // differs from the selected one fails.
            it.isValid = (it.phaseDetected == null || it.phaseDetected == it.phaseSelected)
            it.status =
                if (it.phaseDetected == null || it.phaseDetected == it.phaseSelected) StatusType.COMPLETED else StatusType.FAILED
            if (it.phaseDetected != null && it.phaseSelected != it.phaseDetected) {
                mismatch++
            }
        }
        // Two or more mismatches stop the chain and publish the list. Zero or one falls through to
        // the imbalance check, which rewrites isValid and status for every entry when it passes.
        if (mismatch > 1) {
            enchargeValidationStatusList.value = list
            dalvazaEventManager?.logEvent(
                "iq_battery_phase_error",
                DalvazaEventParam(errorType = "Phase Mismatch")
            )
        }else {
            checkForPhaseImbalance(isError)
        }
    }

    /**
     * Entry point of the check chain; isError defaults to false and is passed down unchanged to
     * the later stages.
     */
    fun checkForPhaseUndetected(isError:Boolean = false) {
        currentStep.value = ValidationStep.PHASE_DETECTION
        val list = enchargeValidationStatusList.value
        Timber.i("#IQBatteryPhaseValidation: " + "Encharges Info ${list.toJson()}")
        var invalidCount = 0
        list?.onEach {
            it.isValid = it.phaseDetected != null
            it.status =
                if (it.phaseDetected == null) StatusType.FAILED else StatusType.COMPLETED
            if (it.phaseDetected == null) {
                invalidCount++
            }
        }
        // The same threshold as the other stages: a single undetected battery does not stop the
        // chain.
        if (invalidCount > 1) {
            enchargeValidationStatusList.value = list
            dalvazaEventManager?.logEvent(
                "iq_battery_phase_error",
                DalvazaEventParam(errorType = "Phase Undetected")
            )
        }else {
            checkForPhaseMismatch(isError)
        }
    }

    fun fetchEnsemblePairingStatus(
        currentEnvoySerialNumber: String,
        callCompleteListener: CallCompleteListener<EnsembleDevicesProvisionStatus>?,
    ) {
        // The repo result arrives through the listener. The caller's listener is called last,
        // after isSolrovoReady has been updated on either path.
        viewModelScope.launch {
            enchargeValidationRepo.fetchEnsemblePairingStatus(
                getApplication<Application>(),
                CallCompleteListener { isSuccess, statusObject ->
                    if (isSuccess) {
                        val ensPairingStatus =
                            LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
                                systemData, statusObject, currentEnvoySerialNumber, null
                            )
                        // isSolrovoReady follows the parsed pairing response. A failed call forces
                        // it to false after setting an envoy error.
                        isSolrovoReady.value = ensPairingStatus.isSolrovoReady
                    } else {
                        enchargeValidationRepo.setError(
                            getApplication<ITKApplication>().getString(R.string.FT_ensemble_status_failure),
                            Exception(statusObject.toString()),
                            ErrorShow.NONE,
                            ErrorType.ENVOY
                        )
                        isSolrovoReady.value = false
                    }
                    callCompleteListener?.onComplete(isSuccess, statusObject)
                }
            )
        }
    }

    fun fetchEnvoyData() {
        Timber.i("Fetching Envoy Data")
        // The message shows the timeout in minutes, for example 300 seconds becomes 5; it also
        // uses 5 when there is no config instance.
        enchargeValidationRepo.setPhaseValidationLoading(getApplication<ITKApplication>().getString(R.string.iq_battery_phase_validation_in_progress,(ITKAppConfig.INSTANCE?.phaseValidationTimeout?.div(60) ?: 5)))
        enchargeValidationRepo.fetchEnvoyData(
            getApplication(),
            object : SelroBexBaseRepo.StatusListener {
                // Success moves on to the pairing status check with the current envoy serial,
                // without a caller listener.
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess)
                        fetchEnsemblePairingStatus(currentEnvoySerialNumber.value.toString(), null)
                    else validationError.value = true
                }
            })
    }

    /**
     * Serial numbers are grouped by detected phase, with 1, 2 and 3 reported as A, B and C.
     * Entries with a null serial are dropped, and undetected entries appear in no group.
     */
    fun logFinishEvent(context: Context?) {
        val list = enchargeValidationStatusList.value
        DalvazaEventManager.getInstance(context)?.logEvent(
            "iq_battery_phase_validation",
            DalvazaEventParam(finish = "Finished",
                phaseAEncharge = list?.filter { it.phaseDetected?.toInt() == 1 }
                    ?.mapNotNull { it.serialNumber },
                phaseBEncharge = list?.filter { it.phaseDetected?.toInt() == 2 }
                    ?.mapNotNull { it.serialNumber },
                phaseCEncharge = list?.filter { it.phaseDetected?.toInt() == 3 }
                    ?.mapNotNull { it.serialNumber })
        )
    }

    /**
     * The flag is set on the caller's thread before the write. The write runs in a standalone IO
     * scope, so clearing the ViewModel does not cancel it.
     */
    fun saveStatusToDatabase(context: Context?, system: EnSystem?, isSuccess: Boolean) {
        system?.apply {
            isBatteryPhaseValidationCompleted = isSuccess
        }
        CoroutineScope(Dispatchers.IO).launch {
            system?.let {
                DatabaseUtil().updateSystem(context, listOf(it), false)
            }
        }

    }

    fun sendStartTestToEnvoy() {
        // On success, polling starts on the IO dispatcher, which is why fetchDeviceList posts its
        // error instead of setting it directly.
        enchargeValidationRepo.sendStartTestToEnvoy(getApplication()) { isSuccess, _ ->
            if (isSuccess) {
                CoroutineScope(Dispatchers.IO).launch {
                    fetchDeviceList()
                }
            } else {
                validationError.value = true
            }
        }
    }

    /**
     * Builds a fresh status list from the system's stored batteries. The stored phase label is
     * converted to its value, and the last two constructor arguments start as null.
     */
    fun setUpEnchargeList(system: EnSystem?) {
        val list = ArrayList<IQBatteryPhaseValidationStatus>()
        system?.encharges?.forEach { encharge ->
            list.add(
                IQBatteryPhaseValidationStatus(encharge.serialNumber, MeterEnumData.PhaseTypeStringDevice.getValue(encharge.phase), null, null)
            )
        }
        enchargeValidationStatusList.value = list
    }


    fun checkSolrovoMinimumVersion() {
        enchargeValidationRepo.checkSolrovoMinimumVersion(getApplication())
    }

    /**
     * Called with a null listener, so no callback runs when the check completes.
     */
    fun checkSolrovoUpgradeState() {
        enchargeValidationRepo.checkSolrovoUpgradeState(getApplication(), null)
    }

    fun setPhaseValidationLoading(message: String? = null) {
        enchargeValidationRepo.setPhaseValidationLoading(message)
    }

}
