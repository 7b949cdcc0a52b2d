/*
 * Drives a consumption meter setup wizard against an Envoy gateway and publishes its progress,
 * readings, errors and tariff state as LiveData. A successful connection fetches the tariff and,
 * unless the system is known not to be an Encharge system, switches its storage mode to full
 * backup, saving the earlier mode in preferences so that updateTariffToPreviousValue can send it
 * back later. getMeters picks the consumption meter, copies the production meter's phase count
 * onto it and then calls getReadings. getReadings finds the matching reading, works out phase
 * powers and hands off to validatePhasePower. validatePhasePower applies the checks for the
 * current step and moves currentStep forward when no error is set and the call is not a poll.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import okhttp3.Headers
import timber.log.Timber
import kotlin.math.abs

/**
 * Relies on state and helpers from MeterConfigBaseRepo: envoys, metersResponse, currentMeter,
 * meterReadingsResponse, selectedPhase, dorveRaReading, systemData, setLoading and setError.
 */
class ConsumptionMeterConfigRepo : MeterConfigBaseRepo() {
    /**
     * Wizard step index: validatePhasePower has checks for steps 0 to 3, and updateMeter jumps
     * straight to 6.
     */
    var currentStep: MutableLiveData<Int> = MutableLiveData()
    var phaseError: MutableLiveData<String> = MutableLiveData()
    var phaseDesc: MutableLiveData<String> = MutableLiveData()
    /**
     * Filled from MeterUtils.getPhasePower for the selected phase, or for phase 1 when no phase is
     * selected.
     */
    var phasePowers: MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>> =
        MutableLiveData()
    var currentMeterReading: MutableLiveData<MeterReadingsResponse> = MutableLiveData()
    /**
     * Baseline for step 2, which fails when active power exceeds it by more than 10; a null
     * baseline counts as 0.
     */
    var stepInitialReading: Float? = null
    var updateUiWithPowerDetails: MutableLiveData<MeterReadingsResponse> = MutableLiveData()
    /**
     * Tariff last fetched from the envoy; updateTariffToFullBackUp and updateTariffToPreviousValue
     * change its storageSettings in place before resending it.
     */
    var tariff: Tariff? = null
    var showSkipWizard: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set to true only after a successful full-backup send; updateTariffToPreviousValue restores
     * nothing unless it is true.
     */
    var fullBackupUpdated = MutableLiveData<Boolean>()
    var shouldUpdateFullBackup = MutableLiveData<Boolean>()
    /**
     * Set to true after a successful restore, which blocks any further restore; set to false when
     * switching to full backup or when a restore fails.
     */
    var previousBatteryModeUpdated = MutableLiveData<Boolean>()
    /**
     * True while a setTariff request is in flight; both callbacks set it back to false.
     */
    var isUpdatingBatteryMode = MutableLiveData<Boolean>()
    /**
     * Tips list shown with a step-1 error; set to null whenever step 1 finds no error or its check
     * is turned off.
     */
    var errorTitleDesc: MutableLiveData<List<String?>?> = MutableLiveData()

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        showLoader: Boolean,
        listener: StatusListener?
    ) {
        // The base call gets false for its loader, so only this loader shows, and it is cleared as
        // soon as the connection result arrives.
        setLoading(context.getString(R.string.loading))
        super.connectToEnvoy(context, ip, serialNumber, false, object : StatusListener {
            override fun onComplete(connected: Boolean) {
                setLoading()
                // The caller hears about the connection before the tariff request starts, so it
                // never waits for the tariff.
                listener?.onComplete(connected)
                if (connected) {
                    // The tariff is fetched only when checkAPMode returns an address; a null
                    // result skips it.
                    val correctAddress = EnvoyHelper.checkAPMode(
                        context,
                        envoys.value
                    )
                    if (correctAddress != null) {
                        // the default envoy address is used unless a developer override is set
                        val devPreferences = DevPreferencesManager.getInstance(context)
                        val envoyIp = devPreferences?.takeIf { it.overrideIp }?.envoyIp ?: "172.30.1.1"
                        EnvoyApiClientHelper
                            .getClient(context, envoyIp, correctAddress)
                            .getTariff()
                            .enqueue(object : ApiCallback<TariffRequest?>() {
                                override fun onSuccess(data: TariffRequest?, headers: Headers) {
                                    Timber.i("Tariff details fetched from envoy - ${data.toString()}")

                                    // Only a non-null tariff is stored and switched to full
                                    // backup; on error the failure is only logged and the stored
                                    // tariff stays as it was.
                                    data?.tariff?.let {
                                        tariff = data.tariff
                                        updateTariffToFullBackUp(context, it, null)
                                    }
                                }

                                override fun onError(
                                    statusCode: Int,
                                    data: Any?,
                                    headers: Headers?
                                ) {
                                    Timber.i("Tariff details error[envoy] $data")
                                }
                            })
                    }
                }
            }
        })
    }

    fun getMeters(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getMeters(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    // The first net or total consumption meter becomes currentMeter; if it is not
                    // configured, clearState is called on it first.
                    currentMeter.value = metersResponse.value?.find {
                        it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION
                                || it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION
                    }?.apply {
                        if (!isConfigured) clearState()
                    }
                    // Example: a production meter with 3 phases gives the consumption meter a
                    // phaseCount of 3, which step 1 uses to decide how many channels to check;
                    // with no production meter the count is 0.
                    currentMeter.value?.phaseCount =
                        metersResponse.value?.find {
                            it.meterMeasurementType == MeterMeasurementType.PRODUCTION
                        }?.apply {
                            if (!isConfigured) clearState()
                        }?.phaseCount
                            ?: 0
                    // Readings are fetched only after the meter list succeeds, so currentMeter is
                    // already set when readings are matched to it.
                    getReadings(context, isRefresh, showLoader)
                }
            }
        }, showLoader)
    }

    fun getReadings(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getReadings(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    // Matched by eid; with no match the reading is null, and validatePhasePower
                    // then treats its active power as 0.
                    currentMeterReading.value = meterReadingsResponse.value?.find {
                        it.eid == currentMeter.value?.eid
                    }
                    phasePowers.value = MeterUtils.getPhasePower(
                        selectedPhase.value?.value ?: 1,
                        currentMeterReading.value
                    )
                    // isRefresh is passed on as isPoll, so a refresh never advances the step and
                    // skips the step-0 check.
                    validatePhasePower(context, isRefresh)
                }
            }

        }, showLoader)
    }

    fun setTariff(
        context: Context,
        tariff: Tariff?,
        isFullBackUp: Boolean?,
        callCompleteListener: CallCompleteListener<Any>?
    ) {
        // A null tariff or a null address sends nothing: the listener is not called and no flag
        // changes.
        if (tariff != null) {
            val correctAddress = EnvoyHelper.checkAPMode(context, envoys.value)
            if (correctAddress != null) {
                isUpdatingBatteryMode.value = true
                val devPreferences = DevPreferencesManager.getInstance(context)
                val envoyIp = devPreferences?.takeIf { it.overrideIp }?.envoyIp ?: "172.30.1.1"
                EnvoyApiClientHelper.getClient(context, envoyIp, correctAddress).setTariff(TariffRequest(tariff))
                    .enqueue(object : ApiCallback<TariffRequest?>() {
                        override fun onError(code: Int, data: Any?, message: Headers?) {
                            Timber.i("Tariff details to envoy during Consumption Meter - Error : $code")

                            setError(
                                context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy),
                                Exception(data.toString()),
                                ErrorShow.TOAST,
                                ErrorType.ENVOY
                            )
                            callCompleteListener?.onComplete(false, null)

                            // On failure the system's tariff gets back the mode and reserved SOC
                            // saved in preferences before the switch to full backup.
                            systemData.value?.tariff?.storageSettings = StorageSettings(
                                PreferencesManager.getInstance(context)?.tariffBatteryMode,
                                PreferencesManager.getInstance(context)
                                    ?.tariffBatteryModeReservedSoc
                            )
                            // A null isFullBackUp is handled like a restore, so it sets
                            // previousBatteryModeUpdated.
                            if (isFullBackUp == true) {
                                fullBackupUpdated.value = false
                            } else {
                                previousBatteryModeUpdated.value = false
                            }
                            isUpdatingBatteryMode.value = false
                        }

                        override fun onSuccess(data: TariffRequest?, headers: Headers) {
                            Timber.i("Tariff details sent to envoy after Consumption Meter Enabled")

                            callCompleteListener?.onComplete(true, null)
                            if (isFullBackUp == true) {
                                fullBackupUpdated.value = true
                            } else {
                                previousBatteryModeUpdated.value = true
                                // After a successful restore the saved mode is cleared; the saved
                                // reserved SOC is kept.
                                PreferencesManager.getInstance(context)?.tariffBatteryMode = null
                            }
                            // The system record is flagged updatedOffline and written to the
                            // database through UpdateRares.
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

    fun updateMeter(context: Context?, meter: MeterResponse?) {
        super.updateMeter(context, meter, object : StatusListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    currentMeter.value = metersResponse.value?.find {
                        it.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION
                                || it.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION
                    }?.apply {
                        if (!isConfigured) clearState()
                    }
                    currentStep.value = 6
                }
            }
        })
    }

    /**
     * Maps the two named modes, for example "cost_savings" to "economy"; any other value, null
     * included, is returned as it is.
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
        // Returns only when the system is known not to be Encharge; null systemData lets the
        // switch go ahead.
        if (systemData.value?.isEnchargeSystem(context) == false) {
            return
        }
        // Skips tariffs already in backup mode under either name. Example: mode "cost_savings"
        // with no reserved_soc saves "cost_savings" and 30, then sends "backup" with 100.
        if (tariff.storageSettings?.mode != "backup_only" && tariff.storageSettings?.mode != getStorageSettingMode(
                "backup_only"
            )
        ) {
            PreferencesManager.getInstance(context)?.tariffBatteryMode =
                tariff.storageSettings?.mode
            PreferencesManager.getInstance(context)?.tariffBatteryModeReservedSoc =
                tariff.storageSettings?.reserved_soc ?: 30f
            // Changes the tariff passed in; from connectToEnvoy this is the same object as the
            // tariff field, which then holds backup settings until a restore rebuilds them from
            // preferences.
            tariff.storageSettings = StorageSettings(getStorageSettingMode("backup_only"), 100.0f)
            // Both flags are set before sending, so a restore is held back until the full-backup
            // send succeeds.
            shouldUpdateFullBackup.value = true
            previousBatteryModeUpdated.value = false
            setTariff(context, tariff, true, null)
        }
    }

    fun updateTariffToPreviousValue(context: Context, listener: CallCompleteListener<Any>?) {
        // Stops on a non-Encharge system or once a restore has already succeeded, so repeated
        // calls send the earlier mode only once.
        if (systemData.value?.isEnchargeSystem(context) == false || previousBatteryModeUpdated.value == true) {
            return
        }
        if (fullBackupUpdated.value == true) {
            // Rebuilds the settings from preferences, mapping the saved mode, so "cost_savings" is
            // sent as "economy"; a null tariff leads setTariff to do nothing.
            val previousSettings = tariff?.apply {
                storageSettings = StorageSettings(
                    getStorageSettingMode(PreferencesManager.getInstance(context)?.tariffBatteryMode),
                    PreferencesManager.getInstance(context)?.tariffBatteryModeReservedSoc
                )
            }
            setTariff(context, previousSettings, false, null)
        }
    }

    fun validatePhasePower(context: Context, isPoll: Boolean) {
        // The UI gets the raw reading whatever the step and whatever the check result.
        updateUiWithPowerDetails.value = currentMeterReading.value

        when (currentStep.value) {
            2 -> {
                // Example: a baseline of 50 with an active power of 65 gives 55 > 50, an error; an
                // active power of 60 gives 50, no error.
                phaseError.value = if ((currentMeterReading.value?.activePower
                        ?: 0.0f) - 10 > (stepInitialReading ?: 0.0f)
                ) {
                    context.getString(R.string.consumption_readings_are_higher_than_they_should_be_check_the_following_then_tap_try_again)
                } else null
            }
            0 -> {
                // Polls leave the step-0 error as it was; otherwise an absolute dorveRaReading
                // power above 10, such as -12, is an error.
                if (!isPoll) {
                    phaseError.value = if (abs(dorveRaReading.value?.activePower ?: 0.0f) > 10) {
                        context.getString(R.string.consumption_meter_production_value_high_reading_error)
                    } else null
                }
            }
            1 -> {
                var isErrorPresent = false
                // The step-1 checks run only when a gated flag and its matching system check are
                // both true; otherwise the error and tips are cleared.
                val isCheckEnabled =
                    (PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.run { allowAdditionalMeterCheck } == true
                            && systemData.value?.isNonEnsembleCheckForDorveRa(context) == true)
                            || (PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.run { allowAdditionalMeterCheckForEnsemble } == true
                            && systemData.value?.isEnsembleCheckForDorveRa(context) == true)

                phaseError.value = if (isCheckEnabled) {
                    // Checks run in order: below -10, channel power out of range, then strictly
                    // between -10 and 10, for example 5; only after those come the per-channel
                    // checks.
                    when {
                        (currentMeterReading.value?.activePower ?: 0.0f) < -10 -> {
                            isErrorPresent = true
                        }
                        currentMeterReading.value?.isChannelPowerInRange == false -> {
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
                            // Only the first phaseCount channels are checked, and the first
                            // failure sticks. Example: phaseCount 2 with channels 120, 4 and 0
                            // fails on the second, and the third is never looked at.
                            currentMeterReading.value?.channels?.forEachIndexed { index, channel ->
                                if (index < phaseCount && !isErrorPresent) {
                                    isErrorPresent = abs(channel.activePower) < 10
                                }
                            }
                        }
                    }
                    if (isErrorPresent) {
                        // Negative or out-of-range readings get polarity tips; near-zero total or
                        // channel readings get zero-load tips.
                        if ((currentMeterReading.value?.activePower ?: 0.0f) < -10 || currentMeterReading.value?.isChannelPowerInRange == false) {
                            errorTitleDesc.value =
                                context.resources.getStringArray(R.array.consumption_meter_polarity_check_tips)
                                    .toList()

                            // The string is the last expression in this branch, so it becomes the
                            // value of phaseError.
                            context.getString(R.string.consumption_readings_are_negative_check_the_following_then_tap_try_again)
                        } else {
                            errorTitleDesc.value =
                                context.resources.getStringArray(R.array.consumption_meter_load_zero_check_tips)
                                    .toList()

                            context.getString(R.string.load_values_are_close_to_zer_check_the_following_and_then_try_again)
                        }
                    } else {
                        errorTitleDesc.value = null
                        null
                    }
                } else {
                    errorTitleDesc.value = null
                    null
                }
            }
            // Since the error is kept, a non-poll call in step 3 advances only if the earlier
            // error was already empty.
            3 -> {
                // the current error is left as it is
            }
            else -> phaseError.value = null
        }
        // isEmpty is true for both null and an empty string. Example: a step-1 call with no error
        // and isPoll false moves the step to 2; a null step becomes 1.
        if (TextUtils.isEmpty(phaseError.value) && !isPoll) {
            currentStep.value = (currentStep.value ?: 0) + 1
        }
    }
}
