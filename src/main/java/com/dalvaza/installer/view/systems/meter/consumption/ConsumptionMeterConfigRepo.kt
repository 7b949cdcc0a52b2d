package com.dalvaza.installer.view.systems.meter.consumption

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.MeterEnumData.ConsumptionMeterError
import com.dalvaza.installer.core.data.tariffandstorage.StorageSettings
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import okhttp3.Headers
import timber.log.Timber
import kotlin.math.abs

/**
 * Repository of the consumption meter wizard: the wizard step, the consumption meter and its
 * readings, the per-step reading checks and the battery mode switched to full backup while the
 * wizard runs. The older copy in com.dalvaza.installer.repository is its base.
 */
class ConsumptionMeterConfigRepo : MeterConfigBaseRepo() {
    val currentStep: MutableLiveData<Int> = MutableLiveData()
    val phaseError: MutableLiveData<String> = MutableLiveData()
    val phaseDesc: MutableLiveData<String> = MutableLiveData()
    val phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>> = MutableLiveData()
    val phasePowersForPolarity: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?> = MutableLiveData()
    val currentMeterReading: MutableLiveData<MeterReadingsResponse> = MutableLiveData()
    private var stepInitialReading: Float? = null
    val updateUiWithPowerDetails: MutableLiveData<MeterReadingsResponse> = MutableLiveData()
    var tariff: Tariff? = null
    val showSkipWizard: MutableLiveData<Boolean> = MutableLiveData()
    val fullBackupUpdated = MutableLiveData<Boolean>()
    val shouldUpdateFullBackup = MutableLiveData<Boolean>()
    val previousBatteryModeUpdated = MutableLiveData<Boolean>()
    val isUpdatingBatteryMode = MutableLiveData<Boolean>()
    val displayPhaseConnectedPopUp = MutableLiveData<Boolean>()
    val errorTitleDesc: MutableLiveData<List<String>> = MutableLiveData()
    val consumptionMeterErrorEnum: MutableLiveData<ConsumptionMeterError> = MutableLiveData()

    /**
     * Reads the envoy's tariff when the wizard starts, keeps it for the later restore and switches
     * the battery mode to full backup for the checks.
     */
    fun setEnvoyTariffStatus(context: Context) {
        val correctAddress = EnvoyHelper.checkAPMode(context, envoys.value) ?: return
        // the default envoy address is used unless a developer override is set
        val devPreferences = DevPreferencesManager.getInstance(context)
        val envoyIp = devPreferences?.takeIf { it.overrideIp }?.envoyIp ?: "172.30.1.1"
        EnvoyApiClientHelper
            .getClient(context, envoyIp, correctAddress)
            .getTariff()
            .enqueue(object : ApiCallback<OldTariffRequest>() {
                override fun onSuccess(data: OldTariffRequest?, headers: Headers) {
                    Timber.i("Tariff details fetched from envoy - ${data.toString()}")
                    data?.tariff?.let {
                        tariff = data.tariff
                        updateTariffToFullBackUp(context, it, null)
                    }
                }

                override fun onError(statusCode: Int, data: Any?, headers: Headers?) {
                    Timber.i("Tariff details error[envoy] $data")
                }
            })
    }

    /** Puts back the battery mode that was saved before full backup. */
    fun resetTariff(context: Context) {
        updateTariffToPreviousValue(context, null)
    }

    /** Sends the chosen backup type and consumption CT location of the site's batteries. */
    fun updateSolrovoBackupType(context: Context, isFullBackup: Boolean, consumptionMonitor: Int) {
        EnsembleRepo().apply { systemData.value = this@ConsumptionMeterConfigRepo.systemData.value }
            .updateSolrovoBackupType(context, isFullBackup, consumptionMonitor, null)
    }

    fun checkSelroBex(context: Context) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value) != null
    }

    fun updateStep() {
        displayPhaseConnectedPopUp.value = false
        currentStep.value = (currentStep.value ?: 0) + 1
    }

    fun decreaseStepGoToStepOne() {
        currentStep.value = MeterEnumData.ConsumptionScreen.CONSUMPTION_STEP_1.int
    }

    fun decreaseStepGoToStepTwo() {
        currentStep.value = MeterEnumData.ConsumptionScreen.CONSUMPTION_STEP_2.int
    }

    fun saveStepInitialReadings(reading: Float?) {
        stepInitialReading = reading
    }

    fun getMeters(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getMeters(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    currentMeter.value = metersResponse.value?.find {
                        it.measurementType == MeterMeasurementType.NET_CONSUMPTION.value
                                || it.measurementType == MeterMeasurementType.TOTAL_CONSUMPTION.value
                    }?.apply {
                        // An unconfigured meter has its state cleared so old state is not shown
                        // for it.
                        if (!isConfigured()) clearState()
                    }
                    // The consumption meter takes its phase count from the production meter, and 0
                    // when none is found. This count limits the per-channel check in step 1.
                    currentMeter.value?.phaseCount =
                        metersResponse.value?.find {
                            it.measurementType == MeterMeasurementType.PRODUCTION.value
                        }?.apply {
                            if (!isConfigured()) clearState()
                        }?.phaseCount
                            ?: 0
                    // Readings are fetched only after the meters load, since matching a reading
                    // needs currentMeter's eid.
                    getReadings(context, isRefresh, showLoader)
                }
            }
        }, showLoader)
    }

    fun getReadings(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getReadings(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    currentMeterReading.value = meterReadingsResponse.value?.find {
                        it.eid == currentMeter.value?.eid
                    }
                    dorveRaReading.value = meterReadingsResponse.value?.find {
                        it.eid == metersResponse.value?.find { meter -> meter.measurementType == MeterMeasurementType.PRODUCTION.value }?.eid
                    }
                    // Phase 1 is used when no phase is selected.
                    phasePowers.value = MeterUtils.getPhasePower(
                        selectedPhase.value?.value ?: 1,
                        currentMeterReading.value
                    )
                    phasePowersForPolarity.value = MeterUtils.isPhaseValueCloseToZeroORPolarityIssue(
                        selectedPhase.value?.value ?: 1,
                        currentMeterReading.value
                    )
                    validatePhasePower(context, isRefresh)
                }
            }
        }, isRefresh, showLoader)
    }

    fun setTariff(
        context: Context,
        tariff: Tariff?,
        isFullBackUp: Boolean?,
        callCompleteListener: CallCompleteListener<Any>?
    ) {
        if (tariff != null) {
            val correctAddress = EnvoyHelper.checkAPMode(context, envoys.value)
            if (correctAddress != null) {
                // The flag is cleared in both callbacks; when the tariff or the address is null
                // nothing is sent and the flag is never set.
                isUpdatingBatteryMode.value = true
                val devPreferences = DevPreferencesManager.getInstance(context)
                val envoyIp = devPreferences?.takeIf { it.overrideIp }?.envoyIp ?: "172.30.1.1"
                EnvoyApiClientHelper.getClient(context, envoyIp, correctAddress).setTariff(OldTariffRequest(tariff))
                    .enqueue(object : ApiCallback<OldTariffRequest>() {
                        override fun onError(code: Int, data: Any?, message: Headers?) {
                            Timber.i("Tariff details to envoy during Consumption Meter - Error : $code")

                            setError(
                                context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy),
                                Exception(data.toString()),
                                ErrorShow.TOAST,
                                ErrorType.ENVOY
                            )
                            callCompleteListener?.onComplete(false, null)

                            // On failure the saved mode and reserve are put back on the local
                            // system tariff, so local data matches what the envoy still holds.
                            systemData.value?.tariff?.storageSettings = com.dalvaza.installer.core.data.tariffandstorage.StorageSettings(
                                PreferencesManager.getInstance(context)?.tariffBatteryMode,
                                PreferencesManager.getInstance(context)?.getTariffBatteryModeReservedSoc()
                            )
                            if (isFullBackUp == true) {
                                fullBackupUpdated.value = false
                            } else {
                                previousBatteryModeUpdated.value = false
                            }
                            isUpdatingBatteryMode.value = false
                        }

                        override fun onSuccess(data: OldTariffRequest?, headers: Headers) {
                            Timber.i("Tariff details sent to envoy after Consumption Meter Enabled")

                            callCompleteListener?.onComplete(true, null)
                            if (isFullBackUp == true) {
                                fullBackupUpdated.value = true
                            } else {
                                previousBatteryModeUpdated.value = true
                                // The saved mode is cleared only after a successful restore, not
                                // after full backup, because it is still needed to restore.
                                PreferencesManager.getInstance(context)?.setTariffBatteryMode(null)
                            }
                            systemData.value?.let { system ->
                                system.updatedOffline = true
                                DatabaseUtil.UpdateRares(
                                    DatabaseHelper.getInstance(context),
                                    listOf(system)
                                ).execute()
                            }
                            isUpdatingBatteryMode.value = false
                        }
                    })
            }
        }
    }

    /**
     * Sends the meter; on success the consumption meter is read back and, unless it was enabled
     * from the first step, the wizard moves to the enable step.
     */
    fun updateMeter(
        context: Context,
        meter: MeterResponse,
        cmStepOneEnable: Boolean = false,
        completeListener: CallCompleteListener<Any>? = null
    ) {
        super.updateMeter(context, meter, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    currentMeter.value = metersResponse.value?.find {
                        it.measurementType == MeterMeasurementType.NET_CONSUMPTION.value
                                || it.measurementType == MeterMeasurementType.TOTAL_CONSUMPTION.value
                    }?.apply {
                        if (!isConfigured()) clearState()
                    }
                    if (!cmStepOneEnable) {
                        currentStep.value = MeterEnumData.ConsumptionScreen.ENABLE_METER.int
                    }
                }
                completeListener?.onComplete(success, null)
            }
        })
    }

    /**
     * Maps tariff mode names to storage setting names; any other value, including null, is passed
     * through unchanged.
     */
    private fun getStorageSettingMode(mode: String?): String? {
        return when (mode) {
            "backup_only" -> "backup"
            "cost_savings" -> "economy"
            else -> mode
        }
    }

    fun updateTariffToFullBackUp(
        context: Context,
        tariff: Tariff,
        listener: CallCompleteListener<Any>?
    ) {
        // A null systemData does not return here, since only a definite false skips the update.
        if (systemData.value?.isEnchargeSystem(context) == false) {
            return
        }
        // Both the raw and the mapped full-backup names count as already in full backup, so the
        // current mode is only saved when it is different, and is never overwritten with full
        // backup itself.
        if (tariff.storageSettings?.mode != "backup_only" && tariff.storageSettings?.mode != getStorageSettingMode(
                "backup_only"
            )
        ) {
            PreferencesManager.getInstance(context)?.setTariffBatteryMode(tariff.storageSettings?.mode)
            // The reserve defaults to 30 when none is given. Full backup is then sent with a 100
            // reserve.
            PreferencesManager.getInstance(context)?.setTariffBatteryModeReservedSoc(tariff.storageSettings?.reservedSoc ?: 30f)
            tariff.storageSettings = StorageSettings(getStorageSettingMode("backup_only"), 100.0f)
            shouldUpdateFullBackup.value = true
            // Resetting this lets updateTariffToPreviousValue restore the saved mode later.
            previousBatteryModeUpdated.value = false
            setTariff(context, tariff, true, null)
        }
    }

    fun updateTariffToPreviousValue(context: Context, listener: CallCompleteListener<Any>?) {
        // Restores only once, and only after full backup was confirmed by the envoy.
        if (systemData.value?.isEnchargeSystem(context) == false || previousBatteryModeUpdated.value == true) {
            return
        }
        if (fullBackupUpdated.value == true) {
            // This changes the shared tariff object in place. If no tariff was fetched, null is
            // passed and setTariff does nothing.
            val previousSettings = tariff?.apply {
                storageSettings = StorageSettings(
                    getStorageSettingMode(PreferencesManager.getInstance(context)?.tariffBatteryMode),
                    PreferencesManager.getInstance(context)?.getTariffBatteryModeReservedSoc()
                )
            }
            setTariff(context, previousSettings, false, null)
        }
    }

    fun validatePhasePower(context: Context, isPoll: Boolean) {
        updateUiWithPowerDetails.value = currentMeterReading.value

        when (currentStep.value) {
            2 -> {
                // Step 2 fails when power rose more than 10 above the reading taken at the start
                // of the step; e.g. initial 100 and current 111 fails, 110 passes. A missing value
                // on either side counts as 0.
                phaseError.value = if ((currentMeterReading.value?.activePower
                        ?: 0.0f) - 10 > (stepInitialReading ?: 0.0f)
                ) {
                    consumptionMeterErrorEnum.value = ConsumptionMeterError.CONSUMPTION_METER_IMPORT_IS_HIGHER
                    context.getString(R.string.consumption_readings_are_higher_than_they_should_be_check_the_following_then_tap_try_again)
                } else null
            }
            0 -> {
                if (!isPoll) {
                    // Step 0 checks the production meter, not the consumption meter, and only on
                    // an explicit check, so polling never sets or clears this error. Any reading
                    // beyond ±10 in either direction fails.
                    phaseError.value = if (abs(dorveRaReading.value?.activePower ?: 0.0f) > 10) {
                        consumptionMeterErrorEnum.value = ConsumptionMeterError.CONSUMPTION_METER_NON_ZERO_PRODUCTION
                        context.getString(R.string.consumption_meter_production_value_high_reading_error)
                    } else null
                }
            }
            1 -> {
                var isErrorPresent = false
                // The load checks run only when the A/B gate is on together with the matching
                // meter check for the system type; otherwise step 1 always passes.
                val isCheckEnabled = MeterUtils.additionalCheckForABGatedPassConsumption(context, systemData.value)

                phaseError.value = if (isCheckEnabled) {
                    // Order matters: negative total and out-of-range channels are polarity faults,
                    // and are tested before the near-zero cases so they get the polarity tips.
                    when {
                        (currentMeterReading.value?.activePower ?: 0.0f) < -10 -> {
                            isErrorPresent = true
                        }
                        currentMeterReading.value?.isChannelPowerInRange(true, currentMeter.value?.phaseCount ?: 3) == false -> {
                            isErrorPresent = true
                        }
                        (currentMeterReading.value?.activePower
                            ?: 0.0f) < 10 && (currentMeterReading.value?.activePower
                            ?: 0.0f) > -10 -> {
                            isErrorPresent = true
                        }
                        else -> {
                            // a load reading away from zero still fails when a used phase reads near zero
                            val phaseCount = currentMeter.value?.phaseCount ?: 0
                            // Only the first phaseCount channels are checked, and the loop stops
                            // flagging after the first near-zero channel. With a phaseCount of 0
                            // no channel is checked.
                            currentMeterReading.value?.channels?.forEachIndexed { index, channel ->
                                if (index < phaseCount && !isErrorPresent) {
                                    isErrorPresent = abs(channel.activePower) < 10
                                }
                            }
                        }
                    }
                    if (isErrorPresent) {
                        // The same polarity conditions are tested again to pick the tip list and
                        // message; every other failure is a near-zero load.
                        if ((currentMeterReading.value?.activePower ?: 0.0f) < -10 || currentMeterReading.value?.isChannelPowerInRange(true, currentMeter.value?.phaseCount ?: 3) == false) {
                            // The tip list is set as a side effect while the branch value becomes
                            // phaseError.
                            errorTitleDesc.value =
                                context.resources.getStringArray(R.array.consumption_meter_polarity_check_tips)
                                    .toList()
                            consumptionMeterErrorEnum.value = ConsumptionMeterError.CONSUMPTION_METER_NEGATIVE_READING

                            context.getString(R.string.consumption_readings_are_negative_check_the_following_then_tap_try_again)
                        } else {
                            errorTitleDesc.value =
                                context.resources.getStringArray(R.array.consumption_meter_load_zero_check_tips)
                                    .toList()
                            consumptionMeterErrorEnum.value = ConsumptionMeterError.CONSUMPTION_METER_ZERO_READING

                            context.getString(R.string.load_values_are_close_to_zer_check_the_following_and_then_try_again)
                        }
                    } else {
                        // Tips are cleared whenever there is no error, so stale tips never show
                        // with a passing check.
                        errorTitleDesc.value = null
                        null
                    }
                } else {
                    errorTitleDesc.value = null
                    null
                }
            }
            3 -> {
                // the current error is left as it is
            }
            else -> phaseError.value = null
        }
        // Step 3 keeps whatever error the previous step left, so an unresolved error there also
        // blocks advancing.
        if (TextUtils.isEmpty(phaseError.value)) {
            consumptionMeterErrorEnum.value = null
        }
        if (TextUtils.isEmpty(phaseError.value) && !isPoll) {
            // Advances the wizard only when no error is set and this call is not a poll, so a poll
            // can refresh errors but never moves the step; e.g. step 2 with no error moves to 3.
            // With more than one phase, a passing step 1 first asks the installer to confirm the
            // CT phase placement; its confirm button moves the wizard on.
            if (currentStep.value == 1 && (selectedPhase.value?.value ?: 1) > 1) {
                displayPhaseConnectedPopUp.value = true
            } else {
                currentStep.value = (currentStep.value ?: 0) + 1
            }
        }
    }
}
