/*
 * A custom ConstraintLayout that shows a live energy-flow dashboard. It has tiles for solar, home,
 * battery storage, grid and generator, and arrow images between them. All state lives in the
 * inflated child views, and no fields are kept. updateLiveData rewrites tile texts, icons and
 * visibility from one set of readings, and formats power values through LiveStatusUtil. The
 * show...UI arrow methods only ever set arrows VISIBLE, and only resetUI hides them again. Callers
 * must therefore call resetUI before showing the arrows for a new reading, or arrows from earlier
 * flows stay on screen.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.visible
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Every method here looks up children by id in view_live_status. A lookup whose id is missing from
 * that layout returns null: the safe-call (?.) sites skip it, while the direct accesses fail at
 * runtime.
 */
class LiveStatusView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        // Passing this as the root attaches the layout's children directly to this view, which is
        // what lets the later findViewById calls find them.
        inflate(
            context, R.layout.view_live_status, this
        )
    }

    /**
     * This makes visible the same arrow_grid_to_battery view as showGridToBatteryUI, so the two
     * methods are indistinguishable on screen.
     */
    fun showGeneratorToBatteryUI() {
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Like showGridtoHomeUI, this reveals arrow_grid_to_home. Only updateLiveData's generator
     * branch can change that arrow's image.
     */
    fun showGeneratortoHomeUI() {
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_home).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * LiveStatusUtil splits the raw reading into a scaled value and a unit label. The two are
     * joined with no separator, so the text reads as value immediately followed by unit.
     */
    private fun displayLiveStatusWithUnit(textView: TextView, liveStatusData: Int) {
        val (powerValue, unitValue) = LiveStatusUtil.getPowerValueWithUnits(liveStatusData)
        Timber.i("displayLiveStatusWithUnit: Power value: $powerValue")
        Timber.i("displayLiveStatusWithUnit: Unit value: $unitValue")
        textView.text = String.format("$powerValue$unitValue")
    }

    /**
     * Not connected is chosen only when the grid is down and the site is an ensemble. A
     * non-ensemble site with the grid down still falls through to importing, exporting or idle.
     * Import is checked before export, so import 500 with export 200 gives importing, and 0 and 0
     * gives idle.
     */
    private fun getGridStateForUI(importWatt: Int, exportWatt: Int,gridState:Boolean,isEnsemble:Boolean): String? {
         if(!gridState && isEnsemble) return context?.getString(R.string.not_connected)?:null
        return if (importWatt > 0) context?.getString(R.string.importing)?:null
        else if (exportWatt > 0) context?.getString(R.string.exporting)?:null
        else context?.getString(R.string.idle)?:null
    }

    /**
     * Discharge is tested before charge, so a reading with both positive is labeled discharging.
     * Zero for both gives idle.
     */
    private fun getStorageStateForUI(charge: Int, discharge: Int):String? {
        return if (discharge > 0) context?.getString(R.string.discharging)?:null
        else if (charge > 0) context?.getString(R.string._12_charging)?:null
        else context?.getString(R.string.idle)?:null
    }

    /**
     * View.findViewById also matches the view it is called on. If this LiveStatusView carries the
     * id liveStatusView, this call makes the dashboard itself visible.
     */
    private fun showLiveStatusUI() {
        hideLiveStatusErrorUI()
        findViewById<LiveStatusView>(R.id.liveStatusView)?.visibility =
            View.VISIBLE
    }

    /**
     * Only arrows are reset, and tiles are left as they are. The solar-to-battery arrow becomes
     * INVISIBLE, so it keeps its place in the constraints, while every other arrow becomes GONE
     * and gives up its space.
     */
    fun resetUI() {
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_battery).visibility =
            View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_home).visibility =
            View.GONE
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_grid).visibility =
            View.GONE
        findViewById<AppCompatImageView>(R.id.arrow_battery_to_home).visibility =
            View.GONE
        findViewById<AppCompatImageView>(R.id.arrow_battery_to_grid).visibility =
            View.GONE
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_home).visibility =
            View.GONE
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery).visibility =
            View.GONE
        hideLiveStatusErrorUI()
    }

    /**
     * The relay state is upper-cased before it is compared with the OPEN and ON_GRID_PROGRESS enum
     * names, so lower-case input matches too. Any other value, including null, produces idle. Both
     * branches hide the value text, so this tile shows a label only.
     */
    fun updateGridStatusUI(relayState : String?){
        findViewById<ImageLabelView>(R.id.liveStatusGrid)?.let { liveStatusGrid ->
            if (relayState?.toUpCase() == DeviceUtils.RelayState.OPEN.toString() || relayState?.toUpCase() == DeviceUtils.RelayState.ON_GRID_PROGRESS.toString()) {
                liveStatusGrid.findViewById<TextView>(R.id.mainText)
                    .visibility = View.GONE
                liveStatusGrid.findViewById<TextView>(R.id.subText)?.text =
                    context?.getString(R.string.not_connected) ?: null
            } else {
                liveStatusGrid.findViewById<TextView>(R.id.mainText)
                    .visibility = View.GONE
                liveStatusGrid.findViewById<TextView>(R.id.subText)?.text =
                    context?.getString(R.string.idle) ?: null
            }
        }
    }
    /**
     * The tiles are filled in a fixed order: solar, home, storage, then grid and generator. Within
     * the grid block, the generator logic runs last and can overwrite the grid tile's icon, label
     * and value set just before it. Power arguments are raw readings handed to LiveStatusUtil for
     * scaling.
     */
    fun updateLiveData(
        solarProduction: Int,
        homeLoadConsumption: Int,
        batteryStorage: Int,
        gridLoad: Int,
        charge: Int,
        discharge: Int,
        imported: Int,
        exported: Int,
        soc: Int,
        isGridConnected: Boolean,
        isEnsemble: Boolean,
        generatorData: Int,
        genRelayState: Int,
        isEnchargeOnly: Boolean,
        hideBattery: Boolean,
        isGeneratorPresent: Boolean, hideProduction: Boolean
    ) {

        // This runs first so the error layout is hidden and the dashboard made visible before any
        // tile changes.
        showLiveStatusUI()
        // display solar live data
        findViewById<ImageLabelView>(R.id.liveStatusSolar)?.let { liveStatusSolar ->
            if (hideProduction)
                // When production is not hidden, the tile is set back to VISIBLE, so an earlier
                // hide is undone by a later call.
                liveStatusSolar.visibility = View.GONE
            else {
                liveStatusSolar.findViewById<TextView>(R.id.subText).text =
                    context?.getString(R.string.producing) ?: null
                // The solar value is written even when it is zero. Only hideProduction removes the
                // tile.
                displayLiveStatusWithUnit(liveStatusSolar.findViewById(R.id.mainText), solarProduction)
                liveStatusSolar.findViewById<TextView>(R.id.mainText).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.aqua_marine
                    )
                )
                liveStatusSolar.visibility = View.VISIBLE
            }
        }

        // display home live data
        findViewById<ImageLabelView>(R.id.liveStatusHome)?.let { liveStatusHome ->
            liveStatusHome.findViewById<TextView>(R.id.subText).text =
                context?.getString(R.string.consuming) ?: null
            // The home tile's visibility is never changed here, and its value is shown even when
            // it is zero.
            displayLiveStatusWithUnit(liveStatusHome.findViewById(R.id.mainText), homeLoadConsumption)
        }

        // display battery live data

        if (isEnsemble || isEnchargeOnly) {
            // The storage tile is filled only for ensemble or encharge-only sites. For any other
            // site it is just hidden when hideBattery is set, and is otherwise left as the
            // previous call set it.
            findViewById<ImageLabelView>(R.id.liveStatusStorage)?.let { liveStatusStorage ->
                if (hideBattery) liveStatusStorage.visibility = View.GONE
                else {
                    liveStatusStorage.visibility = View.VISIBLE
                    val storageState = getStorageStateForUI(charge, discharge)
                    Timber.i("Storage state: $storageState")
                    liveStatusStorage.findViewById<TextView>(R.id.subText).text = storageState

                    // Charge is preferred here, so charge 0 with discharge 450 gives 450, while
                    // charge 300 with discharge 100 gives 300.
                    val storageValue = if ((charge > 0)) charge else if (discharge > 0) discharge else 0
                    // When neither flow is positive, only the value text is hidden, and the
                    // state-of-charge text keeps its previous visibility and text.
                    if (storageValue > 0) {
                        liveStatusStorage.findViewById<TextView>(R.id.mainText).visibility = View.VISIBLE
                        displayLiveStatusWithUnit(liveStatusStorage.findViewById(R.id.mainText),storageValue)
                        liveStatusStorage.findViewById<TextView>(R.id.mainText)
                            .setTextColor(ContextCompat.getColor(context, R.color.green))

                        // A state of charge of zero or below hides the percentage entirely, and it
                        // is not shown as 0%.
                        if (soc > 0) {
                            liveStatusStorage.findViewById<TextView>(R.id.valueText).visibility = View.VISIBLE
                            liveStatusStorage.findViewById<TextView>(R.id.valueText)
                                .setTextColor(ContextCompat.getColor(context, R.color.green))

                            // The gateway part number and serial number come from the shared
                            // SiteDataManager singleton. They are passed, with the site, to
                            // LiveStatusUtil to decide whether the reading must be scaled.
                            val deviceType =
                                SiteDataManager.getInstance().envoyInfo?.device?.partNumber
                            val serialNumber =
                                SiteDataManager.getInstance().envoyInfo?.device?.serialNumber
                            val siteData = SiteDataManager.getInstance().site

                            if (LiveStatusUtil.isMseriesSocScalingRequired(context, siteData, deviceType, serialNumber)) {
                                val itkAppConfig =
                                    ITKAppConfig.createInstance(context)
                                // A fixed default capacity is used when the config instance or its
                                // capacity value is null.
                                val maxEncharge = itkAppConfig?.mSeriesMaxEnchargeCapacity
                                    ?: 3.26f
                                // The scaled reading is rounded to the nearest whole percent, so
                                // 47.5 becomes 48 and is shown as (48%).
                                val updatedSoc = SystemUtils.updatedSocReading(soc.toFloat(), maxEncharge)
                                liveStatusStorage.findViewById<TextView>(R.id.valueText).text =
                                    "(${updatedSoc.toFloat().roundToInt()}%)"

                            } else {
                                // The raw value is shown unscaled, so soc 80 becomes (80%).
                                liveStatusStorage.findViewById<TextView>(R.id.valueText).text = "($soc%)"
                            }
                        } else liveStatusStorage.findViewById<TextView>(R.id.valueText).visibility = View.GONE

                    } else
                        liveStatusStorage.findViewById<TextView>(R.id.mainText).visibility = View.GONE
                }
            }
        } else {
            if (hideBattery) {
                findViewById<ImageLabelView>(R.id.liveStatusStorage)?.let { liveStatusStorage -> liveStatusStorage.visibility = View.GONE }
            }
        }
        // display grid live data
        findViewById<ImageLabelView>(R.id.liveStatusGrid)?.let { liveStatusGrid ->
            val gridState = getGridStateForUI(imported, exported, isGridConnected, isEnsemble)
            Timber.i("gridState: $gridState")
            // The value is hidden and the grid icon restored on every call. This clears any
            // generator icon or value left by a previous call before the branches below decide
            // again.
            liveStatusGrid.findViewById<TextView>(R.id.mainText).gone()
            liveStatusGrid.findViewById<TextView>(R.id.subText).visible()
            liveStatusGrid.findViewById<TextView>(R.id.subText).text = gridState
            liveStatusGrid.findViewById<ImageView>(R.id.image)
                .setImageDrawable(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_grid_live
                    )
                )
            // The grid value is shown only while the grid is connected. Import is preferred over
            // export, and a zero flow hides the number.
            if (isGridConnected) {
                val gridValue = if (imported > 0) imported else if (exported > 0) exported else 0
                if (gridValue > 0) {
                    liveStatusGrid.findViewById<TextView>(R.id.mainText).visibility = View.VISIBLE
                    displayLiveStatusWithUnit(liveStatusGrid.findViewById(R.id.mainText), gridValue)
                } else {
                    liveStatusGrid.findViewById<TextView>(R.id.mainText).visibility = View.GONE
                }
            } else{
                // With the grid disconnected and genRelayState equal to 7, the grid tile shows the
                // generator's power under a from-generator label with the generator icon.
                if(genRelayState==7){
                    liveStatusGrid.findViewById<TextView>(R.id.subText).text = getGridStateForGeneratorUI()
                    liveStatusGrid.findViewById<ImageView>(R.id.image).setImageDrawable(
                        AppCompatResources.getDrawable(
                            context,
                            R.drawable.ic_generator
                        )
                    )
                    liveStatusGrid.findViewById<TextView>(R.id.mainText).visibility = View.VISIBLE
                    displayLiveStatusWithUnit(liveStatusGrid.findViewById(R.id.mainText), generatorData)
                }
            }
            // The generator block runs after the grid logic and can override the same grid tile,
            // whether or not the grid is connected.
            if(isGeneratorPresent){
                findViewById<ImageLabelView>(R.id.liveStatusGenerator).visibility= View.VISIBLE
                // The generator tile is shown dimmed at half opacity, with its value hidden, so it
                // reads as a placeholder.
                findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<ImageView>(R.id.image).alpha=0.5f
                findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<TextView>(R.id.mainText).visibility = View.GONE
                // With genRelayState 7, the two tiles swap roles. The grid tile shows the
                // generator icon, value and label, and the generator tile shows the grid icon
                // marked grid not connected.
                if(genRelayState==7){
                    findViewById<ImageLabelView>(R.id.liveStatusGrid).findViewById<ImageView>(R.id.image).setImageDrawable(AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_gen
                    ))
                    if(findViewById<AppCompatImageView>(R.id.arrow_grid_to_home)?.findViewById<ImageView>(
                            R.id.image)!=null) {
                        findViewById<AppCompatImageView>(R.id.arrow_grid_to_home).findViewById<ImageView>(
                            R.id.image).setImageDrawable(AppCompatResources.getDrawable(
                            context,
                            R.drawable.ic_arrow_gen_to_home
                        ))
                    }
                    findViewById<ImageLabelView>(R.id.liveStatusGrid).findViewById<TextView>(R.id.mainText).visibility = View.VISIBLE
                    displayLiveStatusWithUnit(liveStatusGrid.findViewById(R.id.mainText), generatorData)
                    findViewById<ImageLabelView>(R.id.liveStatusGrid).findViewById<TextView>(R.id.subText).text=context.getString(R.string.generator)
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<ImageView>(R.id.image).setImageDrawable(AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_grid_live
                    ))
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<TextView>(R.id.subText).visibility= View.VISIBLE
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<TextView>(R.id.subText).text=context.getString(R.string.grid_not_connected)

                }else{
                    // Any generator state other than 7 restores the normal icons on both tiles.
                    // The generator tile is labeled generator not connected.
                    findViewById<ImageLabelView>(R.id.liveStatusGrid).findViewById<ImageView>(R.id.image).setImageDrawable(AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_grid_live
                    ))
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<ImageView>(R.id.image).setImageDrawable(AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_gen
                    ))
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<TextView>(R.id.subText).visibility= View.VISIBLE
                    findViewById<ImageLabelView>(R.id.liveStatusGenerator).findViewById<TextView>(R.id.subText).text=context.getString(R.string.generator_not_connected)
                }
            }else{
                // Without a generator, the generator tile is removed from the layout.
                findViewById<ImageLabelView>(R.id.liveStatusGenerator).visibility= View.GONE
            }
        }

    }

    private fun getGridStateForGeneratorUI():String{
        return context.getString(R.string.from_generator)
    }

    /**
     * The safe call lets this run as a no-op if the error layout is absent.
     */
    private fun hideLiveStatusErrorUI() {
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.liveStatusErrorLayout)?.visibility =
            View.GONE
    }
    /**
     * The next updateLiveData call can undo this: the tile is reset to VISIBLE for ensemble or
     * encharge-only sites when hideBattery is false.
     */
    fun hideBattery() {
        findViewById<ImageLabelView>(R.id.liveStatusStorage).visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the dashboard's space in its parent, and matching uses the same self-id
     * lookup as showLiveStatusUI.
     */
    fun hideLiveStatusUI() {
        findViewById<LiveStatusView>(R.id.liveStatusView)?.apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * The next updateLiveData call can undo this, because it sets solar visibility from
     * hideProduction.
     */
    fun hideProduction() {
        findViewById<ImageLabelView>(R.id.liveStatusSolar).visibility = View.GONE
    }
    /**
     * The next updateLiveData call can override this whenever it sets storage visibility.
     */
    fun showBattery() {
        findViewById<ImageLabelView>(R.id.liveStatusStorage).visibility = View.VISIBLE
    }

    /**
     * Like every arrow shown here, this one stays visible until resetUI runs.
     */
    fun showBatteryToGridUI() {
        findViewById<AppCompatImageView>(R.id.arrow_battery_to_grid).apply {
            visibility = View.VISIBLE
        }
    }

    fun showBatteryToHomeUI() {
        findViewById<AppCompatImageView>(R.id.arrow_battery_to_home).apply {
            visibility = View.VISIBLE
        }
    }

    fun showGridToBatteryUI() {
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_battery).apply {
            visibility = View.VISIBLE
        }
    }

    fun showGridtoHomeUI() {
        findViewById<AppCompatImageView>(R.id.arrow_grid_to_home).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * The next updateLiveData call hides the tile again if hideProduction is true.
     */
    fun showProduction() {
        findViewById<ImageLabelView>(R.id.liveStatusSolar).visibility = View.VISIBLE
    }

    /**
     * resetUI turns this arrow INVISIBLE rather than GONE, so its slot stays reserved while it is
     * off.
     */
    fun showSolarToBatteryUI() {
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_battery).apply {
            visibility = View.VISIBLE
        }
    }

    fun showSolarToGridUI() {
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_grid).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * This arrow is removed with GONE by resetUI, so showing it can shift views constrained to it.
     */
    fun showSolarToHomeUI() {
        findViewById<AppCompatImageView>(R.id.arrow_solar_to_home).apply {
            visibility = View.VISIBLE
        }
    }
}
