package com.dalvaza.installer.view.systems.meter

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.utils.MeterUtils.CONSUMPTION
import com.dalvaza.installer.utils.MeterUtils.GENERATOR
import com.dalvaza.installer.utils.MeterUtils.PRODUCTION
import com.dalvaza.installer.utils.MeterUtils.STORAGE_CT
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class MeterSelectionFragment : Fragment(),
    BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    private var alertDialog: AlertDialog? = null
    internal var isStorageCTAvailable = false
    private var isNoPVSystem: Boolean = false
    private var isDorveRaEventLogged = false
    private var isConsumptionMeterEventLogged = false
    private var isGeneratorMeterEventLogged = false
    /**
     * The system is read from the cache once, when the fragment is constructed. It may be null.
     */
    private val system: EnSystem? =
        EnCache.getData(SystemSelectionViewModel.SYSTEM_DATA, EnSystem::class.java)
    private var isGuidedWorkFlowEnabled: Boolean = false

    // Shows the production, consumption, storage and generator meter readings, their status
    // icons and texts, and adds the meter info rows.
    private val meterViewObserver = Observer<Map<String, MeterData>> {
        // The meter-map keys are the MeterUtils constants. A missing key leaves that meter's views
        // unchanged; only storage and generator fall back to hiding their rows.
        it?.let { meters ->
            isNoPVSystem = meterSelectionViewModel.systemData.value?.isNoPVSystem ?: false
            isStorageCTAvailable = SystemUtils.shouldShowStorageCT(context, system)
            val dorveRaData = meters[PRODUCTION]
            val consumptionMeterData = meters[CONSUMPTION]
            // Storage CT data is read only when SystemUtils allows it for this system. Otherwise
            // it is null, and the storage row is hidden below.
            val storageCTData = if (isStorageCTAvailable) {
                meters[STORAGE_CT]
            } else null
            // The generator entry is used only when the Solrovo configuration allows a generator
            // meter. A null system counts as not allowed.
            val genMeterData = if (system?.doesSolrovoConfigurationAllowGeneratorMeter(
                    context
                ) == true
            ) {
                meters[GENERATOR]
            } else null
            // A null value for isPhoneEnvoyConnected counts as not connected.
            val isEnvoyPhoneConnected = meterSelectionViewModel.isPhoneEnvoyConnected.value == true
            dorveRaData?.let { dorveRa ->
                //  Setting production CT data
                val meterState = getMeterState(dorveRa.status, isEnvoyPhoneConnected)
                val (
                    isProductionErrorIconVisible,
                    isProductionConfigured,
                    productionTitle
                ) = meterState

                tvProdConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isProductionErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                // Once configured, the row shows active power, or "na" when it is null. Until
                // then, it shows the title derived from the status.
                tvProdConfiguration.text = if (isProductionConfigured) {
                    String.format(
                        getString(R.string.active_power),
                        dorveRa.activePower ?: getString(R.string.na)
                    )
                } else productionTitle
                tvProdConfigLifeTime.visibility = getVisibility(isProductionConfigured)
                llDorveRaInfo.visibility = getVisibility(isProductionConfigured)

                tvProdConfigLifeTime.text =
                    String.format(
                        getString(R.string.apparent_power),
                        dorveRa.apparentPower ?: getString(R.string.na)
                    )

                // The error icon shows if the meter state flags an error, or if the status is not
                // NORMAL while the phone is not connected to the Envoy. Because && binds before
                // ||, the connection check applies only to the status test.
                if (isProductionErrorIconVisible || dorveRa.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivProdErrorIcon.visibility = View.VISIBLE
                    ivProdErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                } else {
                    ivProdErrorIcon.visibility = View.GONE
                }
                // Each meter's status event is logged at most once per fragment instance, even
                // though this observer runs on every map update.
                if (!isDorveRaEventLogged) {
                    isDorveRaEventLogged = true
                    logMeterStatusEvent("production_meter_status", meterState)
                }

                // No PV System
                if (isNoPVSystem) {
                    Timber.i("#meterSelection: Production Meter click is disabled as there is no PVs in this system")
                    clDorveRa.isEnabled = false
                    tvProdConfiguration.text = getString(R.string.not_required)
                    ivProdErrorIcon.setImageResource(
                        if (isProductionErrorIconVisible || dorveRa.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                            R.drawable.ic_error_r_m_light
                        } else {
                            R.drawable.ic_success_g_light
                        }
                    )
                    tvDorveRa.setTextColor(
                        ContextCompat.getColor(
                            tvDorveRa.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfiguration.setTextColor(
                        ContextCompat.getColor(
                            tvProdConfiguration.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfigLifeTime.setTextColor(
                        ContextCompat.getColor(
                            tvProdConfiguration.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfigLifeTime.visibility = View.GONE
                    ivProdNext.visibility = View.INVISIBLE
                }
            }

            consumptionMeterData?.let { consumptionMeter ->
                // Setting Consumption CT Data
                val meterState = getMeterState(consumptionMeter.status, isEnvoyPhoneConnected)
                val (
                    isConsumptionErrorIconVisible,
                    isConsumptionConfigured,
                    conConfigurationTitle
                ) = meterState

                tvConConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isConsumptionErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                tvConConfiguration.text = if (isConsumptionConfigured) String.format(
                    getString(R.string.active_power),
                    consumptionMeter.activePower ?: getString(R.string.na)
                ) else conConfigurationTitle

                tvConConfigLifetime.visibility = getVisibility(isConsumptionConfigured)
                llConsumptionMeterInfo.visibility = getVisibility(isConsumptionConfigured)

                tvConConfigLifetime.text = String.format(
                    getString(R.string.apparent_power),
                    consumptionMeter.apparentPower ?: getString(R.string.na)
                )

                // The meter location line is shown only for a configured consumption meter, with
                // "na" when no location is set.
                tvMeterLocation.visibility = getVisibility(isConsumptionConfigured)
                tvMeterLocation.text = String.format(
                    getString(R.string.meter_location_),
                    consumptionMeter.meterLocation ?: getString(R.string.na)
                )
                // The re-configure dialog is offered only for a configured load-only consumption
                // meter on an ensemble system whose connected Envoy has ensemble devices. In any
                // other case, an open dialog is dismissed, unless the guided workflow is on.
                if (isConsumptionConfigured && consumptionMeter.isLoadOnly == true && meterSelectionViewModel.systemData.value?.isEnsembleSystem(
                        context
                    ) == true
                    && meterSelectionViewModel.systemData.value?.isConnectedEnvoyHasEnsembleDevices(
                        SiteDataManager.getInstance().connectedEnvoySerial
                    ) == true
                ) {
                    Timber.i("#meterSelection: triggering showConsumptionReConfigureDialog()")
                    showConsumptionReConfigureDialog()
                } else if (!isGuidedWorkFlowEnabled) {
                    alertDialog?.dismiss()
                }

                if (isConsumptionErrorIconVisible || consumptionMeter.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivConErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                    ivConErrorIcon.visibility = View.VISIBLE
                } else {
                    ivConErrorIcon.visibility = View.GONE
                }
                if (!isConsumptionMeterEventLogged) {
                    isConsumptionMeterEventLogged = true
                    logMeterStatusEvent("consumption_meter_status", meterState)
                }
            }

            storageCTData?.let { storageCTMeter ->
                // Setting Storage CT Data
                clZalriZo.visibility = View.VISIBLE
                val meterState = getMeterState(storageCTMeter.status, isEnvoyPhoneConnected)
                val (
                    isStorageErrorIconVisible,
                    isStorageConfigured,
                    storageTitle
                ) = meterState

                // Setting Storage CT layout data
                tvStorageConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isStorageErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                tvStorageConfiguration.text = if (isStorageConfigured) {
                    // The charge direction comes from zalriZoReading, not from the meter map.
                    // Until that reading arrives, the text stays "na" even when the CT is
                    // configured.
                    val reading = meterSelectionViewModel.zalriZoReading.value
                    if (reading != null) {
                        // A negative reading from the view model means the storage CT is charging.
                        // The minus sign is then stripped from the meter's own activePower text.
                        // For example, a reading of -1.2 shows as "1.2 (charging)", and anything
                        // zero or above is shown as discharging.
                        val status = if (reading.activePower < 0) storageCTMeter.activePower?.replace(
                            "-",
                            ""
                        ) to getString(R.string.charging)
                        else storageCTMeter.activePower to getString(R.string.discharging)
                        (status.first + " (" + status.second + ")") ?: getString(R.string.na)
                    } else getString(R.string.na)

                } else storageTitle
                tvStorageConfigLifeTime.visibility = getVisibility(isStorageConfigured)
                llZalriZoInfo.visibility = getVisibility(isStorageConfigured)
                // This runs after the line that sets visibility from the configured state, so the
                // storage lifetime text is always hidden.
                tvStorageConfigLifeTime.visibility = View.GONE

                if (isStorageErrorIconVisible || storageCTMeter.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivStorageErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                    ivStorageErrorIcon.visibility = View.VISIBLE
                } else {
                    ivStorageErrorIcon.visibility = View.GONE
                }
                if (!isDorveRaEventLogged) {
                    isDorveRaEventLogged = true
                    logMeterStatusEvent("production_meter_status", meterState)
                }
            } ?: run {
                clZalriZo.visibility = View.GONE
            }
            val isGeneratorConfigured = when {
                genMeterData != null -> {
                    clGeneratorMeter.visibility = View.VISIBLE
                    // Setting generator metre layout data
                    val meterState = getMeterState(genMeterData.status, isEnvoyPhoneConnected)
                    val (
                        isGeneratorErrorIconVisible,
                        isGeneratorConfigured,
                        genConfigurationTitle
                    ) = meterState
                    tvGenConfiguration.setTextColor(
                        ContextCompat.getColor(
                            tvConConfiguration.context,
                            if (isGeneratorErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                        )
                    )
                    // Live generator power is shown only while the phone is connected to the
                    // Envoy. Otherwise only the state title is shown and the lifetime line is
                    // hidden.
                    if (isEnvoyPhoneConnected) {
                        tvGenConfiguration.text = if (isGeneratorConfigured) String.format(
                            getString(R.string.active_power),
                            genMeterData.activePower ?: getString(R.string.na)
                        ) else genConfigurationTitle
                        tvGenConfigLifeTime.visibility = getVisibility(isGeneratorConfigured)
                        tvGenConfigLifeTime.text = String.format(
                            getString(R.string.apparent_power),
                            genMeterData.apparentPower ?: getString(R.string.na)
                        )

                    } else {
                        tvGenConfiguration.text =
                            genConfigurationTitle
                        tvGenConfigLifeTime.visibility = View.GONE
                    }
                    // Generator info rows are shown only when the generator is configured and its
                    // apparent power is not the "na" string.
                    llGeneratorMeterInfo.visibility =
                        getVisibility(genMeterData.apparentPower != getString(R.string.na) && isGeneratorConfigured)
                    if (!isGeneratorMeterEventLogged) {
                        isGeneratorMeterEventLogged = true
                        logMeterStatusEvent("generator_meter_status", meterState)
                    }
                    // The generator icon follows a different rule from the other meters. It shows
                    // whenever the status is not ENABLED, whether or not the phone is connected to
                    // the Envoy.
                    if (isGeneratorErrorIconVisible || genMeterData.status != EnStatus.ENABLED) {
                        ivGenErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                        ivGenErrorIcon.visibility = View.VISIBLE
                    } else {
                        ivGenErrorIcon.visibility = View.GONE
                    }
                    // The generator counts as configured only when its apparent power is a real
                    // value and not the "na" text. This result also decides whether consumption
                    // info rows are added below.
                    isGeneratorConfigured && genMeterData.apparentPower != getString(R.string.na)
                }

                else -> {
                    clGeneratorMeter.visibility = View.GONE
                    false
                }
            }

            // Production info rows are added only when the meter is enabled and configured and its
            // config is not skipped. A missing phase count defaults to one phase.
            if (meterSelectionViewModel.isEnabledAndConfigured(PRODUCTION)
                && !skipDorveRaConfig()
            ) {
                addMeterInfoView(
                    llDorveRaInfo,
                    meterSelectionViewModel.dorveRa.value?.phaseCount ?: 1,
                    PRODUCTION
                )
            }
            // The Envoy type is checked for each meter type, whether or not info rows were added.
            checkEnvoyType(PRODUCTION)
            // When a configured generator is present, consumption info rows are not added here.
            // The generator rows take their place further down.
            if (meterSelectionViewModel.isEnabledAndConfigured(CONSUMPTION)
                && !isGeneratorConfigured
            ) {
                addMeterInfoView(
                    llConsumptionMeterInfo,
                    meterSelectionViewModel.consumptionMeter.value?.phaseCount ?: 1,
                    CONSUMPTION
                )
            }
            checkEnvoyType(CONSUMPTION)
            if (meterSelectionViewModel.isEnabledAndConfigured(STORAGE_CT) && isStorageCTAvailable) {
                addMeterInfoView(
                    llZalriZoInfo,
                    meterSelectionViewModel.zalriZo.value?.phaseCount ?: 1,
                    STORAGE_CT
                )
            }
            checkEnvoyType(STORAGE_CT)
            // The generator rows reuse the consumption meter's phase count, and the consumption
            // info block is hidden so the same phases are not listed twice.
            if (isGeneratorConfigured) {
                llConsumptionMeterInfo.visibility = View.GONE
                addMeterInfoView(
                    llGeneratorMeterInfo,
                    meterSelectionViewModel.consumptionMeter.value?.phaseCount ?: 1,
                    GENERATOR
                )
            }
        }
    }

    /**
     * A selectable option whose unique id and title are both the raw value string.
     */
    class Phase(val value: String) : Option() {
        override val uniqueId: String
            get() = value
        override val title: String
            get() = value
    }

}
