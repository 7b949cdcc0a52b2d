/*
 * Turns a live status meter reading into the power-flow display of a LiveStatusView.
 * liveStatusUiUpdate works out grid connection from the relay status and splits the signed storage
 * and grid values into charge/discharge and import/export. calculateArrowDirection then divides
 * the flows greedily between sources and sinks and shows one arrow for each positive flow, and the
 * values also go to the view's updateLiveData. Views are held through WeakReference, so nothing is
 * drawn once the view is gone. getPowerValueWithUnits formats a meter value, and
 * isMseriesSocScalingRequired decides SOC scaling from the envoy part number.
 */
package com.dalvaza.installer.utils.livestatus

import android.content.Context
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.custom.LiveStatusGridRelayView
import com.dalvaza.installer.view.custom.LiveStatusView
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

object LiveStatusUtil {

    // Whether the SOC values of the enpowers reporting through this M Series envoy need scaling
    fun isMseriesSocScalingRequired(
        context: Context?, system: EnSystem?,
        envoyPartNumber: String?, reportingEnvoy: String?
    ): Boolean {
        // Returns true only when both checks hold. First, the short part number appears in the
        // context's M Series envoy list; a null envoyPartNumber is turned into an empty string
        // before the check. Second, system returns a non-empty enpower list for reportingEnvoy, so
        // a null system fails.
        if (Constants.MSeriesEnvoy.getMSeriesEnvoy(context)
                .contains(
                    DeviceUtils.getShortPartNumber(
                        envoyPartNumber ?: ""
                    )
                )
        ) {
            val enpowersOfConnectedEnvoy = system?.getEnpowersOfConnectedEnvoy(
                reportingEnvoy
            )
            if (system != null && enpowersOfConnectedEnvoy != null && enpowersOfConnectedEnvoy.isNotEmpty()) {
                Timber.i("Required to scale M Series SOC values")
                return true
            }
        }
        Timber.i("Not required to scale M Series SOC values")
        return false
    }

    /**
     * Non-ensemble systems always count as connected. For an ensemble, the toUpCase output of
     * relayStatus must equal the string form of RelayState CLOSED or OFF_GRID_PROGRESS. A null
     * relayStatus gives null, which matches neither, so it counts as disconnected.
     */
    private fun isGridConnected(relayStatus: String?, isEnsemble: Boolean): Boolean {
        return if (!isEnsemble) {
            true
        } else {
            relayStatus?.toUpCase().equals(DeviceUtils.RelayState.CLOSED.toString()) ||
                    relayStatus?.toUpCase()
                        .equals(DeviceUtils.RelayState.OFF_GRID_PROGRESS.toString())
        }
    }

    /**
     * Returns the number text at index 0 and the unit label at index 1. The sign is removed, the
     * value scaled, then the sign put back. A unit that is kw after toLowCase divides by 1,000,000
     * and keeps one decimal; any other unit divides by 1,000 and truncates. Example: -2,345,678
     * gives -2.3 kW, or -2345 W with the default unit.
     */
    fun getPowerValueWithUnits(powerValue: Int, unit: String = "w"): Array<String> {
        var power = powerValue
        var isNegative = false
        val powerDataArray = Array(2) { "" }
        if (power < 0) {
            power = abs(power)
            isNegative = true
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        val formatFlt = "%.1f"
        if (unit.toLowCase() == "kw") {
            val kw = power.toFloat() / 1000000
            if (isNegative) {
                powerDataArray[0] = String.format(formatFlt, -kw)
            } else
                powerDataArray[0] = String.format(formatFlt, kw)
            powerDataArray[1] = " kW"
        } else {
            val w = (power.toFloat() / 1000).toInt()
            if (isNegative) {
                powerDataArray[0] = "${-w}"
            } else
                powerDataArray[0] = "$w"
            powerDataArray[1] = " W"
        }
        return powerDataArray
    }

    enum class LOADING_SOURCE {
        AUTO,
        USER
    }

    enum class LIVE_STATUS_PROGRESS_STATE {
        LOADING_PROGRESS,
        LOADING_DONE
    }

    /**
     * Splits the non-negative flows greedily in a fixed order. Discharge feeds home first and grid
     * import covers what home still needs. Solar fills charging first, then leftover solar goes to
     * the remaining home demand and leftover import to leftover charging. Leftover solar, then
     * battery, go to export, and generator goes to home and then battery. Example: solar 5000,
     * home 3000, charge 1000, export 1000, others 0 gives solarToBattery 1000, solarToHome 3000,
     * solarToGrid 1000 and zero elsewhere.
     */
    private fun calculateArrowDirection(
        liveStatusView: WeakReference<LiveStatusView>, solar: Int, home: Int,
        charge: Int, discharge: Int, gridImport: Int, gridExport: Int,
        isGridConnected: Boolean, isEnsemble: Boolean, generator: Int,
        isEnchargeOnly: Boolean, hideProduction: Boolean
    ) {
        Timber.i("calculateLiveStatusUIArrowDirection..")
        // Battery to home
        val batteryToHome = min(discharge, home)
        val homeRemaining = home - batteryToHome
        // Grid to home
        val gridToHome = min(gridImport, homeRemaining)
        // Solar to battery
        val solarToBattery = min(solar, charge)
        val solarRemaining = solar - solarToBattery
        // Solar to home
        val solarToHome = min(solarRemaining, homeRemaining - gridToHome)
        val chargeRemaining = charge - solarToBattery
        // Grid to battery
        val gridToBattery = min(gridImport - gridToHome, chargeRemaining)
        // Solar to grid
        val solarToGrid = min(solarRemaining - solarToHome, gridExport)
        // Battery to grid
        val batteryToGrid = min(discharge - batteryToHome, gridExport - solarToGrid)
        // Generator to Home
        val generatorToHome = min(generator, homeRemaining - solarToHome)
        // Generator to Battery
        val generatorToBattery = min(generator - generatorToHome, chargeRemaining)

        Timber.i(
            """
            batteryToHome: $batteryToHome
            gridToHomeConnected: $gridToHome
            solarToBattery: $solarToBattery
            solarToHome: $solarToHome
            gridToBattery: $gridToBattery
            solarToGrid: $solarToGrid
            batteryToGrid: $batteryToGrid
            generatorToHome: $generatorToHome
            generatorToBattery: $generatorToBattery
        """.trimIndent()
        )
        // The reference is read again here; if the view has been collected, the flows are only
        // logged.
        liveStatusView.get()?.let { liveStatus ->
            Timber.i("calculateArrowDirection UI update..")
            // isCharging stays true only when charge and discharge are both zero. Every arrow into
            // or out of the battery needs it false, so no battery arrow shows for an idle battery.
            var isCharging = true
            // Clears the earlier arrows so only the flows computed now stay visible.
            liveStatus.resetUI()
            if (charge != 0 || discharge != 0)
                isCharging = false

            // hideProduction suppresses every solar arrow. Battery arrows also need an ensemble or
            // encharge-only system, and grid arrows need a grid connection.
            if (solarToHome > 0 && !hideProduction) {
                liveStatus.showSolarToHomeUI()
            }
            if (solarToBattery > 0 && (isEnsemble || isEnchargeOnly)
                && !isCharging && !hideProduction
            ) {
                liveStatus.showSolarToBatteryUI()
            }
            if (solarToGrid > 0 && isGridConnected && !hideProduction) {
                liveStatus.showSolarToGridUI()
            }
            if (batteryToHome > 0 && (isEnsemble || isEnchargeOnly) && !isCharging) {
                liveStatus.showBatteryToHomeUI()
            }
            if (batteryToGrid > 0 && (isEnsemble || isEnchargeOnly) && isGridConnected && !isCharging) {
                liveStatus.showBatteryToGridUI()
            }
            if (gridToHome > 0 && isGridConnected) {
                liveStatus.showGridtoHomeUI()
            }
            if (gridToBattery > 0 && (isEnsemble || isEnchargeOnly) && isGridConnected && !isCharging) {
                liveStatus.showGridToBatteryUI()
            }
            // Generator arrows appear only on ensemble systems that are off grid.
            if (generatorToHome > 0 && isEnsemble && !isGridConnected) {
                liveStatus.showGeneratortoHomeUI()
            }
            if (generatorToBattery > 0 && isEnsemble && !isGridConnected && !isCharging) {
                liveStatus.showGeneratorToBatteryUI()
            }
        }
    }

    /**
     * Converts one LiveStatusResponse's meter values into arrows and displayed values. relayStatus
     * and the system flags decide which flows count.
     */
    fun liveStatusUiUpdate(
        liveStatusResponse: LiveStatusResponse, liveStatusView: WeakReference<LiveStatusView>,
        relayStatus: String?, isEnsemble: Boolean, isSolrovoAvailable: Boolean,
        liveStatusGridRelayView: WeakReference<LiveStatusGridRelayView>? = null,
        isEnchargeOnly: Boolean, hideBattery: Boolean = false, isGeneratorPresent: Boolean,
        hideProduction: Boolean = false,
    ) {
        var currentPvVal: Int // production
        var currentLoadVal: Int // consumption
        var currentStorageVal: Int // charging/discharging
        var currentGridVal: Int
        val currentCharge: Int
        val currentDischarge: Int
        val gridImport: Int
        val gridExport: Int
        var currentGenerator: Int
        var isGridConnected = isGridConnected(relayStatus, isEnsemble)
        val genRelayStatus = liveStatusResponse.meters.genRelayState

        // The relay status is empty when the envoy has no solrovo; the grid is then shown as connected.
        if (relayStatus == "" && isEnsemble && !isSolrovoAvailable) {
            isGridConnected = true
        }
        // When the grid is disconnected its value is forced to 0, so import and export both come
        // out as 0 below.
        currentGridVal = if (isGridConnected) liveStatusResponse.meters.grid.aggPMw else 0
        currentGenerator = 0
        try {
            currentGenerator = liveStatusResponse.meters.generator.aggPMw
        } catch (e: Exception) {
            // generator values may be missing; keep 0
        }

        currentPvVal = liveStatusResponse.meters.pv.aggPMw
        currentStorageVal = liveStatusResponse.meters.storage.aggPMw
        currentLoadVal = liveStatusResponse.meters.load.aggPMw

        val mainMeterVal = liveStatusResponse.meters.mainRelayState
        val soc = liveStatusResponse.meters.soc
        // updating charging and discharging on battery.
        if (currentStorageVal < 0) {
            // A negative storage value means charging: -1500 gives charge 1500 and discharge 0. A
            // positive value is discharge, and zero leaves both at 0.
            currentCharge = abs(currentStorageVal)
            currentDischarge = 0
        } else {
            currentCharge = 0
            currentDischarge = currentStorageVal.takeIf { currentStorageVal > 0 } ?: 0
        }
        // A positive grid value is import and a negative one is export: -800 gives export 800 and
        // import 0.
        if (currentGridVal > 0) {
            gridImport = currentGridVal
            gridExport = 0
        } else if (currentGridVal < 0) {
            gridExport = abs(currentGridVal)
            gridImport = 0
        } else {
            gridImport = 0
            gridExport = 0
        }

        Timber.i(
            """
            relayStatus: $relayStatus
            isEnsemble: $isEnsemble
            isSolrovoAvailable: $isSolrovoAvailable
            isEnchargeOnly: $isEnchargeOnly
            hideBattery: $hideBattery
            isGridConnected: $isGridConnected
        """.trimIndent()
        )
        // Skipped entirely once the weakly held view is gone. PV and load are clamped at 0 only
        // for the flow split; updateLiveData still gets the raw signed values along with the
        // derived ones.
        liveStatusView.get()?.let { view ->
            calculateArrowDirection(
                liveStatusView,
                max(currentPvVal, 0), max(currentLoadVal, 0),
                currentCharge, currentDischarge, gridImport, gridExport,
                isGridConnected, isEnsemble, currentGenerator, isEnchargeOnly, hideProduction
            )
            view.updateLiveData(
                currentPvVal, currentLoadVal, currentStorageVal, currentGridVal,
                currentCharge, currentDischarge, gridImport, gridExport, soc, isGridConnected,
                isEnsemble, currentGenerator, genRelayStatus, isEnchargeOnly, hideBattery,
                isGeneratorPresent, hideProduction
            )
        }
    }

}
