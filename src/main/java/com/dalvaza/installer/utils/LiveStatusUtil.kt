/*
 * Turns live meter readings into display values: power is formatted as a one-decimal number with a
 * W or kW label, and a reading is split into directional flows that decide which arrows a live
 * status view shows. liveStatusUiUpdate works out grid availability from the relay state and reads
 * each meter's power. It then splits battery and grid power by sign and allocates flows between
 * solar, battery, grid, home and generator. It resets the arrows, shows those with a positive
 * flow, and passes raw and split values to the view's updateLiveData.
 */
package com.dalvaza.installer.utils

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.view.custom.LiveStatusGridRelayView
import com.dalvaza.installer.view.custom.LiveStatusView
import java.lang.ref.WeakReference
import kotlin.math.min
import timber.log.Timber

object LiveStatusUtil {

    enum class LIVE_STATUS_PROGRESS_STATE{
        LOADING_PROGRESS,
        LOADING_DONE
    }

    enum class LOADING_SOURCE{
        AUTO,
        USER
    }

    /**
     * Returns [number, unit], scaling the input as milliwatts. Above about 100,000 it is divided
     * by 1,000,000 and labelled kW; otherwise it is divided by 1,000 and labelled W. Examples:
     * 1,500,000 gives "1.5", " kW"; 80,000 gives "80.0", " W"; -1,500,000 gives "-1.5", " kW"; 0
     * gives "0.0", " W". The unit carries a leading space, and String.format uses the default
     * locale's decimal separator.
     */
    @JvmStatic
    fun getPowerValueWithUnits(data: Int): Array<String> {

        var data = data
        var isNegative = 0
        // The sign is removed for the threshold test, so large negative readings also switch to
        // kW; it is put back when formatting.
        if (data < 0) {
            data = Math.abs(data)
            isNegative = 1
        }

        val unitConvertedData = Array(2) { "" }
        var formattedData: Float

        if (data / 1000000f > 0.1) {
            formattedData = (data / 1000000f)
            if (isNegative == 1) {
                unitConvertedData[0] = String.format("%.1f", -formattedData)
            } else {
                unitConvertedData[0] = String.format("%.1f", formattedData)
            }
            unitConvertedData[1] = " kW"

        } else {
            formattedData = (data / 1000f)
            if (isNegative == 1) {
                unitConvertedData[0] = String.format("%.1f", -formattedData)
            } else {
                unitConvertedData[0] = String.format("%.1f", formattedData)
            }
            unitConvertedData[1] = " W"
        }

        return unitConvertedData

    }



    /**
     * update live status UI with live data
     * @param response (live meter readings)
     * @param liveStatusViewWeakRef(live status widget)
     * @param currentRelayState (current relay status)
     * @param isEnsembleSystem  (true if the ensemble is present, else false)
     * @param isEnsembleRegistered  (true if the ensemble is registered, else false)
     * @param liveStatusGridRelayWeakRef (ensemble status view)
     */
    @JvmStatic
    fun liveStatusUiUpdate(response: LiveStatusResponse, liveStatusViewWeakRef: WeakReference<LiveStatusView>,
                           currentRelayState:String, isEnsembleSystem : Boolean, isEnsembleRegistered : Boolean,
                           liveStatusGridRelayWeakRef: WeakReference<LiveStatusGridRelayView>){

        var gridData = 0
        var generatorData = 0
        var solarData = 0
        var storageData = 0
        var loadData = 0
        var mainRelayState = 0
        var soc = 0

        var isGridAvailable = false

        val metersData = response.meters

        // The grid counts as available on any non-ensemble system. On an ensemble system it counts
        // only when the upper-cased relay state matches CLOSED or OFF_GRID_PROGRESS.
        isGridAvailable = !isEnsembleSystem || currentRelayState.uppercase() ==
                DeviceUtils.RelayState.CLOSED.toString() ||
                currentRelayState.uppercase() == DeviceUtils.RelayState.OFF_GRID_PROGRESS.toString()

        val genData = response.meters.genRelayState

        // Without a meters block, every power value, the main relay state and SOC stay 0.
        if(metersData != null){
            Timber.i("Live Status isSolrovoAvailable :$isEnsembleRegistered" + "relay status : $currentRelayState")

            // An empty relay state on an ensemble system that is not registered is treated as grid
            // available, so grid power is still read.
            if (currentRelayState == ("") && isEnsembleSystem && !isEnsembleRegistered) {
                isGridAvailable = true
            }

            // When the grid is unavailable its power is forced to 0, which also makes gridToHome
            // and gridToBattery 0 below.
            gridData = if (isGridAvailable) metersData.grid?.aggPMw?:0 else 0

            generatorData = 0
            // Any exception while reading the generator meter leaves generatorData at 0.
            try {
                generatorData = metersData.generator?.aggPMw?:0
            }catch (e : Exception){
            }

            solarData = metersData.pv?.aggPMw ?:0
            storageData = metersData.storage?.aggPMw ?:0
            loadData = metersData.load?.aggPMw ?:0
            mainRelayState = metersData.mainRelayState
            soc = metersData.soc
        }

        Timber.i("Live Status isEnsembe system :$isEnsembleSystem")
        Timber.i("Live Status gridData :$gridData")
        Timber.i("Live Status generatorData :$generatorData")
        Timber.i("Live Status solarData :$solarData")
        Timber.i("Live Status storageData :$storageData")
        Timber.i("Live Status loadData :$loadData")
        Timber.i("Live Status main relay state :$mainRelayState")
        Timber.i("Live Status SOC :$soc")
        Timber.i("Live Status relay status :$currentRelayState")

        var batteryImport = 0
        var batteryExport = 0
        var gridImport = 0
        var gridExport = 0
        // Storage sign sets direction: negative means the battery is charging (import) and
        // positive means discharging (export). A reading of 0 leaves both sides at 0, and the same
        // holds for the grid split below.
        if (storageData < 0) {
            batteryImport = Math.abs(storageData)
        } else if (storageData > 0) {
            batteryExport = storageData
        }

        if (gridData > 0) {
            gridExport = gridData
        } else if (gridData < 0) {
            gridImport = Math.abs(gridData)
        }

        // Flows and arrows are computed only while the view is still reachable; otherwise the
        // readings are only logged.
        if(liveStatusViewWeakRef.get() != null){
            Timber.i("calculateLiveStatusUIArrowDirection..")


            // Calculate various power flows
            val batteryToHome = min(batteryExport, loadData)
            // Allocation is greedy and ordered. Battery output feeds the home first, grid export
            // covers the load left over, and solar charges the battery before serving the rest of
            // the home. Remaining grid export then charges the battery, and remaining solar and
            // then battery output are matched against grid import. Example: solar 4000, storage
            // -1000, grid 0 and load 2000 give batteryToHome 0, solarToBattery 1000, solarToHome
            // 2000 and solarToGrid 0.
            val remainingLoad = loadData - batteryToHome
            val gridToHome = min(gridExport, remainingLoad)
            val solarToBattery = min(solarData, batteryImport)
            val solarAfterBattery = solarData - solarToBattery
            val solarToHome = min(solarAfterBattery, remainingLoad - gridToHome)
            val remainingBatteryImport = batteryImport - solarToBattery
            val gridToBattery = min(gridExport - gridToHome, remainingBatteryImport)
            val solarToGrid = min(solarAfterBattery - solarToHome, gridImport)
            val batteryToGrid = min(batteryExport - batteryToHome, gridImport - solarToGrid)
            // Generator flow does not subtract gridToHome. Its arrows show only when the grid is
            // unavailable, and gridToHome is always 0 in that case.
            val generatorToHome = min(generatorData, remainingLoad - solarToHome)
            val generatorToBattery = min(generatorData - generatorToHome, remainingBatteryImport)

            val liveStatusView = liveStatusViewWeakRef.get()
            liveStatusView?.let {
                Timber.i("calculateArrowDirection UI update..")
                // Default state - all arrows hidden
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_battery)
                    .visibility = View.INVISIBLE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_home)
                    .visibility = View.GONE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_grid)
                    .visibility = View.GONE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_battery_to_home)
                    .visibility = View.GONE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_battery_to_grid)
                    .visibility = View.GONE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_home)
                    .visibility = View.GONE
                liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery)
                    .visibility = View.GONE
                // The error layout is looked up with a safe call, so a view without it is
                // tolerated.
                liveStatusView.findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout)?.visibility = View.GONE

                // Update visibility based on power flows
                if (solarToHome > 0) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_home)
                        .visibility = View.VISIBLE
                }
                // Battery arrows also need an ensemble system, and grid arrows need the grid to be
                // available, even when the computed flow is positive.
                if (solarToBattery > 0 && isEnsembleSystem) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_battery)
                        .visibility = View.VISIBLE
                }
                if (solarToGrid > 0 && isGridAvailable) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_solar_to_grid)
                        .visibility = View.VISIBLE
                }
                if (batteryToHome > 0 && isEnsembleSystem) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_battery_to_home)
                        .visibility = View.VISIBLE
                }
                if (batteryToGrid > 0 && isEnsembleSystem && isGridAvailable) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_battery_to_grid)
                        .visibility = View.VISIBLE
                }
                if (gridToHome > 0 && isGridAvailable) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_home)
                        .visibility = View.VISIBLE
                }
                if (gridToBattery > 0 && isEnsembleSystem && isGridAvailable) {
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery)
                        .visibility = View.VISIBLE
                }

                // Generator flows reuse the grid arrow views. They are drawn only on an ensemble
                // system with the grid unavailable, when the grid flows above are all 0.
                if(generatorToHome>0 && isEnsembleSystem && !isGridAvailable){
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_home)
                        .visibility = View.VISIBLE
                }

                if(generatorToBattery>0 && isEnsembleSystem && !isGridAvailable){
                    liveStatusView.findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery)
                        .visibility = View.VISIBLE
                }


            }


            // The weak reference is read again because the view may have been collected since the
            // arrow update; a null here skips the data update.
            val liveStatusWidget = liveStatusViewWeakRef.get()
            // Battery import is charging and grid export (positive grid) is the import from the
            // grid in the view's terms; this screen has no generator tile or hidden tiles.
            liveStatusWidget?.updateLiveData(
                solarData, loadData, storageData, gridData, batteryImport,
                batteryExport, gridExport, gridImport,soc,isGridAvailable,isEnsembleSystem, generatorData,genData,
                isEnchargeOnly = false, hideBattery = false, isGeneratorPresent = false, hideProduction = false)
        }
    }

}
