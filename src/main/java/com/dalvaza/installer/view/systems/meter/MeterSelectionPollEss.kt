/*
 * Watches ESS state updates and mirrors each one into the meter selection fragment: its view model
 * flags, the shared SiteDataManager record, and the firmware update banner in its view. The banner
 * can show only when an available storage CT or generator meter is not enabled; otherwise every
 * update hides it and clears the in-progress flags. Within that case, an update in progress shows
 * its time and speed, gathering info shows a message with no time, and any other state refetches
 * the ensemble inventory and hides the banner. The call suspends until the lifecycle is destroyed
 * or the coroutine is cancelled.
 */
package com.dalvaza.installer.view.systems.meter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.essupdate.EssState
import com.dalvaza.installer.utils.formatBytesPerSec
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import timber.log.Timber

internal suspend fun pollEssCollect(
        owner: LifecycleOwner, lifecycleState: Lifecycle.State,
        flow: Flow<EssState>, distinct:Boolean, predicate: EqualityPredicate<EssState>, fragment: MeterSelectionFragment,
        isGenAvailable: Boolean, activity: FragmentActivity
    ) {
        
        // repeatOnLifecycle starts the block, and so collects the flow again, each time the
        // lifecycle reaches lifecycleState, and cancels it when the lifecycle drops below that
        // state.
        owner.repeatOnLifecycle(lifecycleState) {
            // With distinct set, a state that the predicate calls equivalent to the one before it
            // is dropped, so it does not redraw the banner.
            val source = if (distinct) {
                flow.distinctUntilChanged { old, new ->
                    predicate.areEquivalent(old, new)
                }
            } else flow
            source.collect {
                Timber.i("#meterSelection: Current Ess state -> $it")
                // If isMeterEnabled returns null, the == false check treats that meter as not
                // disabled.
                val disableStorageCT = fragment.isMeterEnabled(MeterUtils.STORAGE_CT) == false
                val disableGenerator = fragment.isMeterEnabled(MeterUtils.GENERATOR) == false
                // For example, an available storage CT that is disabled selects the banner branch
                // even when the generator is enabled.
                when {
                    ((fragment.isStorageCTAvailable && disableStorageCT) || (isGenAvailable && disableGenerator)) -> {
                        when (it) {
                            is EssState.ESSInProgress -> {
                                // The flag, the estimate and the SiteDataManager pair are set
                                // together, so the view model and the shared singleton agree.
                                fragment.meterSelectionViewModel.isFirmwareUpdateInProgress.value = true
                                fragment.meterSelectionViewModel.firmwareUpdateEstimatedTime.value = it.estimatedTime
                                SiteDataManager.getInstance().essInProgressDetails = Pair(true, it.estimatedTime)
                                // requireView throws if the fragment has no view, while the ?.
                                // calls quietly skip any layout or text view that is not found.
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.visibility = View.VISIBLE
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.findViewById<AppCompatTextView>(R.id.tv_upgrade_info).apply {
                                    // The time line is hidden when the estimate equals the
                                    // R.string.na text.
                                    this?.isVisible = it.estimatedTime != fragment.getString(R.string.na)
                                }
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.findViewById<AppCompatTextView>(R.id.textView4).apply {
                                    this?.text = fragment.getString(R.string.dalvaza_system_software_update_in_progress)
                                }
                                // Speed is added in parentheses only when it is positive and an
                                // estimate exists. With speed 0 the suffix is empty, so the text
                                // is the time followed by a space.
                                val speed = if (it.speed > 0 && it.estimatedTime != fragment.getString(R.string.na)) "(${it.speed.formatBytesPerSec(activity)})" else ""
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.findViewById<AppCompatTextView>(R.id.tv_upgrade_info)
                                    .apply {
                                        // getString substitutes the time and the optional speed
                                        // into R.string.estimated_time_normal before String.format
                                        // receives the result.
                                        this?.text = String.format(
                                            fragment.getString(R.string.estimated_time_normal, "${it.estimatedTime} $speed")
                                        )
                                    }
                            }
                            is EssState.GatheringInfo -> {
                                // Gathering info still counts as in progress, but with no
                                // estimate, so an empty time is stored and the time line is
                                // hidden.
                                fragment.meterSelectionViewModel.isFirmwareUpdateInProgress.value = true
                                fragment.meterSelectionViewModel.firmwareUpdateEstimatedTime.value = ""
                                SiteDataManager.getInstance().essInProgressDetails = Pair(true, "")
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.visibility = View.VISIBLE
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.findViewById<AppCompatTextView>(R.id.textView4)
                                    .apply {
                                        this?.text = fragment.getString(R.string.envoy_is_gathering_device_details)
                                    }
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.findViewById<AppCompatTextView>(R.id.tv_upgrade_info).apply {
                                    this?.isVisible = false
                                }
                            }
                            else -> {
                                // Any other ESS state ends the update display: the inventory is
                                // fetched again, the flags are cleared and the banner is hidden.
                                fragment.meterSelectionViewModel.fetchEnsembleInventory()
                                fragment.meterSelectionViewModel.isFirmwareUpdateInProgress.value = false
                                SiteDataManager.getInstance().essInProgressDetails = Pair(false, "")
                                fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        // When no available meter is disabled, every ESS state clears the flags
                        // and hides the banner.
                        fragment.meterSelectionViewModel.isFirmwareUpdateInProgress.value = false
                        SiteDataManager.getInstance().essInProgressDetails = Pair(false, "")
                        fragment.requireView().findViewById<View>(R.id.solrovoFirmwareUpdateLayout)?.visibility = View.GONE
                    }
                }
            }
        }
    }
