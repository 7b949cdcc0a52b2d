/*
 * Turns the gateway meter list into flags for production, consumption and storage meters. These
 * flags are combined with the generator and skip settings into a state and message, which is
 * published on repo.meterStatusData. After that, repo.updateLocalMeterStatus runs and then the
 * listener is told. On error it records the failure through repo.setError and publishes an ERROR
 * response. A three-phase consumption meter also starts a background repo.updateThreePMeterStatus
 * that runs independently of this callback. The listener receives true only after a non-null list
 * has been processed.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Headers

import timber.log.Timber

/**
 * Turns the meter list from the gateway into one METER_STATUS precondition on the repo. When
 * canSkipDorveRaCheck is true, production counts as shown even if that meter is disabled.
 */
internal class FetchMetersStatusCallback(
    private val callCompleteListener: CallCompleteListener<Any>?,
    private val repo: LiveStatusRepo,
    private val context: Context,
    private val canSkipDorveRaCheck: Boolean
) : ApiCallback<ArrayList<MeterResponse>>() {
    /**
     * The listener is told of the failure before the error and the ERROR precondition are set.
     * Code it triggers therefore still sees the previous meterStatusData value.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Meter Status error :%s", response)
        callCompleteListener?.onComplete(false, null)
        repo.setError(
            context.getString(R.string.FT_meter_status_error),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )

        repo.meterStatusData.value = PreConditionResponse(
            PreConditionType.METER_STATUS, PreConditionState.ERROR,
            context.getString(R.string.FT_meter_status_error), false
        )
    }

    override fun onSuccess(meterList: ArrayList<MeterResponse>?, headers: Headers) {
        val canSkipConsumptionMeterCheck = repo.canSkipConsumptionMeterCheck()
        // shouldShowStorageCT says whether a storage meter is expected for this system.
        // showStorageCT below says whether one is configured, and the messages compare the two.
        val shouldShowStorageCT = SystemUtils.shouldShowStorageCT(context, repo.systemData.value)
        val genMeterPair = SystemUtils.isGenMeterEnabled(context)
        // A generator counts as enabled only when both values of the pair are true.
        // genMeterPair.first alone is used below to decide whether a generator exists.
        val genMeterEnabled = genMeterPair.first && genMeterPair.second
        meterList?.run {
            var showProdCT = false
            var showConsumptionCT = false
            var showStorageCT = false
            var skipMetersCheck = false
            var isThreeP = false
            // Each meter sets the flags for its own type. With several meters of one type, the
            // last one wins for showStorageCT, showProdCT and showConsumptionCT. skipMetersCheck
            // and isThreeP stay true once set.
            this.forEach {
                Timber.i(
                    "Meter Status fetched :%s",
                    this.toJson()
                )
                if (it.measurementType == MeterMeasurementType.STORAGE.value) {
                    Timber.i(
                        "Meter Status storage :%s",
                        it.isEnabledAndConfigured
                    )
                    showStorageCT = it.isEnabledAndConfigured
                    // Storage meters use isEnabledAndConfigured rather than isEnabled and never
                    // affect skipMetersCheck.
                    return@forEach
                }

                if (it.measurementType == MeterMeasurementType.PRODUCTION.value) {
                    Timber.i(
                        "Meter Status production : ${it.isEnabled} | ${SiteDataManager.instance.dorveRaDisable}"
                    )
                    // With canSkipDorveRaCheck, a production meter that is present counts as shown
                    // even when disabled. If the list has no production meter, showProdCT stays
                    // false.
                    showProdCT = it.isEnabled || canSkipDorveRaCheck
                    if (!skipMetersCheck) {
                        skipMetersCheck =
                            it.isEnabled && SiteDataManager.instance.dorveRaDisable
                    }
                    return@forEach
                }

                // Every meter whose type is neither storage nor production is treated as a
                // consumption meter.
                Timber.i(
                    "Meter Status consumption : ${it.isEnabled} | ${SiteDataManager.instance.consumptionMeterDisable} " +
                            "phaseCount - ${it.phaseCount}"
                )
                showConsumptionCT = it.isEnabled
                if (!skipMetersCheck) {
                    skipMetersCheck =
                        it.isEnabled && SiteDataManager.instance.consumptionMeterDisable
                }
                // Only meters that reach this consumption path can mark the system as three-phase.
                if (it.phaseCount == 3) {
                    isThreeP = true
                }
            }

            Timber.i(
                """
                                isProductionEnabled: $showProdCT
                                isConsumptionEnabled: $showConsumptionCT
                                isStorageAvailable: $shouldShowStorageCT
                                isStorageEnabled: $showStorageCT
                                isGeneratorExist: ${genMeterPair.first}
                                isGenMeterEnabled: ${genMeterPair.second}
                                canSkipDorveRaCheck: $canSkipDorveRaCheck
                                canSkipConsumptionMeterCheck: $canSkipConsumptionMeterCheck
                                shouldSkipMetersCheck: $skipMetersCheck
                                isConsumptionMeterThreePhase: $isThreeP
                            """.trimIndent()
            )

            // The background check is started but not awaited, so the status below is published
            // without its result.
            if (isThreeP) checkConsumptionThreePhase(
                repo = repo,
                context = context
            )

            var meterStatusMessage = ""
            val errorState = PreConditionState.ERROR
            // The state starts as ERROR, and only the branches below that assign COMPLETE change
            // it.
            var state = errorState
            // This branch catches every case where a generator exists and production, consumption
            // or generator metering is off. The later genMeterEnabled branch is therefore reached
            // only when a generator exists and all three are on.
            if (genMeterPair.first &&
                (!showProdCT || !showConsumptionCT || !genMeterEnabled)
            ) {
                meterStatusMessage =
                    repo.getMessageForMetersNotEnabled(
                        context,
                        showProdCT,
                        showConsumptionCT,
                        genMeterEnabled,
                        shouldShowStorageCT,
                        showStorageCT
                    )
            } else if (!showProdCT) {
                // Example: production off, consumption check skippable, and storage expected but
                // disabled gives the production-and-storage message. Consumption is not mentioned
                // because its check may be skipped.
                if (canSkipConsumptionMeterCheck) {
                    meterStatusMessage =
                        if (shouldShowStorageCT && !showStorageCT) {
                            context.getString(R.string.FT_production_storage_meter_status_not_enabled)
                        } else {
                            context.getString(R.string.FT_production_meter_status_not_enabled)
                        }
                } else {
                    meterStatusMessage =
                        if (shouldShowStorageCT && !showStorageCT) {
                            if (!showConsumptionCT) {
                                context.getString(R.string.FT_production_consumption_storage_meter_status_not_enabled)
                            } else {
                                context.getString(R.string.FT_production_storage_meter_status_not_enabled)
                            }
                        } else {
                            if (!showConsumptionCT) {
                                context.getString(R.string.FT_meter_status_not_enabled)
                            } else {
                                context.getString(R.string.FT_production_meter_status_not_enabled)
                            }
                        }
                }
            } else if (!showConsumptionCT) {
                // When the consumption check can be skipped, a missing consumption meter still
                // completes, unless an expected storage meter is off.
                if (canSkipConsumptionMeterCheck) {
                    if (shouldShowStorageCT && !showStorageCT) {
                        meterStatusMessage =
                            context.getString(R.string.FT_storage_meter_status_not_enabled)
                    } else {
                        state = PreConditionState.COMPLETE
                        meterStatusMessage =
                            if (shouldShowStorageCT && showStorageCT) {
                                context.getString(R.string.FT_production_storage_meter_status_enabled)
                            } else {
                                context.getString(R.string.FT_production_meter_status_enabled)
                            }
                    }
                } else {
                    meterStatusMessage =
                        if (shouldShowStorageCT && !showStorageCT) {
                            context.getString(R.string.FT_consumption_storage_meter_status_not_enabled)
                        } else {
                            context.getString(R.string.FT_consumption_meter_status_not_enabled)
                        }
                }
            } else if (genMeterEnabled) {
                state = PreConditionState.COMPLETE
                meterStatusMessage =
                    if (shouldShowStorageCT && showStorageCT) {
                        context.getString(R.string.FT_meter_status_enabled_with_storage)
                    } else if (shouldShowStorageCT && !showStorageCT) {
                        // An expected storage meter that is not enabled turns this branch back to
                        // ERROR, even though all other meters are on.
                        state = errorState
                        context.getString(R.string.FT_storage_meter_status_not_enabled)
                    } else {
                        context.getString(R.string.FT_meter_status_enabled_with_gen_meter)
                    }
            } else if (shouldShowStorageCT && !showStorageCT) {
                meterStatusMessage = context.getString(R.string.FT_storage_meter_status_not_enabled)
            } else {
                state = PreConditionState.COMPLETE
                meterStatusMessage =
                    if (shouldShowStorageCT && showStorageCT) {
                        context.getString(R.string.FT_meter_status_enabled_with_storage_without_generator)
                    } else {
                        context.getString(R.string.FT_meter_status_both_enabled)
                    }
            }

            // If meters check skipped show desired response
            if (state == PreConditionState.COMPLETE) {
                // Example: all meters pass, but the production meter is enabled while
                // dorveRaDisable is set. COMPLETE then becomes INCOMPLETE with the skip warning.
                // ERROR results are left as they are.
                if (skipMetersCheck) state = PreConditionState.INCOMPLETE
                if (skipMetersCheck) meterStatusMessage =
                    context.getString(R.string.FT_skip_meter_check_warning_message)
            }
            // TODO: ask PM about the flow for skipping production check and then showing what
            when (canSkipDorveRaCheck) {
                // Skipping the production check discards the state and message computed above.
                // Only showConsumptionCT decides between ERROR and COMPLETE, and the skip warning
                // is never shown.
                true -> {
                    when {
                        !showConsumptionCT ->
                            repo.meterStatusData.value = PreConditionResponse(
                                PreConditionType.METER_STATUS, errorState,
                                context.getString(R.string.FT_consumption_meter_status_not_enabled), false
                            )

                        else ->
                            repo.meterStatusData.value = PreConditionResponse(
                                PreConditionType.METER_STATUS, PreConditionState.COMPLETE,
                                context.getString(R.string.meter_validation_passed), false
                            )
                    }
                }
                else -> {
                    repo.meterStatusData.value = PreConditionResponse(
                        PreConditionType.METER_STATUS, state, meterStatusMessage, false
                    )
                }
            }

            Timber.i(
                """
                                Meter status message: ${repo.meterStatusData.value?.responseMsg ?: ""}
                                Meter status state: ${repo.meterStatusData.value?.state ?: ""}
                            """.trimIndent()
            )
            // Local meter status is updated only after meterStatusData has been set.
            repo.updateLocalMeterStatus(context)
            callCompleteListener?.run {
                onComplete(true, null)
                // This return leaves onSuccess. The false completion below is reached only for a
                // null meter list, or when the listener is null, where it does nothing.
                return
            }
        }

        callCompleteListener?.onComplete(false, null)
    }

    // Checks the three-phase consumption meter in the background
    private fun checkConsumptionThreePhase(repo: LiveStatusRepo, context: Context) {
        // A new IO scope is created on each call, so the job is not tied to any caller lifecycle
        // and is never cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            repo.updateThreePMeterStatus(context)
        }
    }
}
