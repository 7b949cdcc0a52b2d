/*
 * Turns Boolean-like LiveData values into screen actions on a SystemStatusFragment, with kind
 * choosing the action. The actions cover PEL scan receiver registration and the completion banner,
 * the Envoy connection ribbon and pull-to-refresh, and back navigation. They also cover routing
 * between the Solrovo steps screen, manual-override checks and meter configuration, plus the
 * download receiver and the tariff alert. Unknown kinds are ignored because the when has no else
 * branch.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment

import android.app.Application
import android.content.IntentFilter
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

internal class SystemStatusObserver(private val kind: Int, private val target: Any) : Observer<Any?> {
    override fun onChanged(password: Any?) {
        when (kind) {
            // For kind 0, a hard cast makes a null value throw. The banner changes only when the
            // fragment is on top, but the PEL receiver is unregistered whenever the scan is
            // complete.
            0 -> (target as SystemStatusFragment).apply {
                //Scan is completed, update the banner and stop listening
                val isScanCompleted = password as Boolean
                if (isScanCompleted) {
                    if (isFragmentOnTop()) {
                        updatePLSBanner(getString(R.string.scan_complete))
                    }
                    unregisterPelReceiver()
                }
            }

            1 -> (target as SystemStatusFragment).apply {
                //Scan is in progress, make sure the local receiver is registered
                val isScanInProgress = password as Boolean?
                Timber.i("isscanprogress : $isScanInProgress")
                // The !! operator throws on a null value. The isPelReceiverRegistered check stops
                // the local receiver from being registered twice.
                if (isScanInProgress!!) {
                    if (!isPelReceiverRegistered) {
                        registerLocalReceiver()
                    }
                }
            }

            2 -> (target as SystemStatusFragment).apply {
                // Pull-to-refresh is updated on every emission. The hint, ribbon and visibility
                // changes happen only when the value is a Boolean.
                val isPhoneEnvoyConnected = password as? Boolean
                val layoutPullToRefresh =
                    requireView().findViewById<ReloadFrameLayout>(R.id.layout_pull_to_refresh)
                updatePullToRefresh(layoutPullToRefresh)
                isPhoneEnvoyConnected?.let {
                    updateLocationHintVisibility()
                    val tvSelroBexStatus =
                        requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                    updateEnvoyStatusRibbon(tvSelroBexStatus, it)
                    // The ribbon is visible only when areDevicesAdded is exactly true. A null
                    // value counts as not added.
                    requireView().findViewById<TextView>(R.id.tvSelroBexStatus).isVisible =
                        viewModel.areDevicesAdded.value == true
                    Timber.i(javaClass.simpleName, "Phone is connected to Envoy")
                }
            }

            3 -> (target as SystemStatusFragment).apply {
                val isProduction =
                    password as? Boolean
                // For kind 3, a Boolean sets the ribbon visibility directly, and non-Boolean
                // values leave it unchanged.
                isProduction?.let {
                    requireView().findViewById<TextView>(R.id.tvSelroBexStatus).isVisible =
                        it
                }
            }

            4 -> (target as SystemStatusFragment).apply {
                val refreshData = password as? Boolean
                // Any Boolean, true or false, triggers a back press. Only null or non-Boolean
                // values are ignored.
                refreshData?.let {
                    activity?.onBackPressed()
                }
            }

            5 -> (target as SystemStatusFragment).apply {
                val isFirmwareUpdateInProgress = password as? Boolean
                isFirmwareUpdateInProgress?.let {
                    Timber.i("isFirmwareUpdateInProgress : $it")
                    // When firmware is not updating, manual-override status is requested for the
                    // first solroVo serial. When it is updating, the code goes straight to meter
                    // configuration.
                    if (!it) {
                        // Only the first solroVo entry is checked; get(0) throws if the list
                        // exists but is empty.
                        viewModel.systemData.value?.solroVo?.get(0)?.serialNumber?.let {
                            viewModel.systemStatusRepo.getManualOverrideStatus(viewModel.getApplication<Application>(), it)
                        }
                    } else {
                        navigateToMeterConfigScreen()
                    }
                }
            }

            6 -> (target as SystemStatusFragment).apply {
                val isSolrovoManualOverrideEnabled = password as? Boolean
                isSolrovoManualOverrideEnabled?.let {
                    Timber.i("isSolrovoManualOverrideEnabled : $it")
                    if (it) {
                        val solrovoSn =
                            viewModel.systemData.value?.solroVo?.get(0)?.serialNumber
                        // The Solrovo steps screen is only pushed when the fragment is attached
                        // and hosted by MainActivity, otherwise the true value is dropped.
                        if (context != null) {
                            val mainFragment =
                                if (activity is MainActivity) activity as MainActivity? else null
                            if (mainFragment != null) {
                                // The steps fragment gets the first solroVo serial, which is null
                                // when system data or the serial is absent.
                                val solrovoMidStepsFragment = SolrovoMIDStepsFragment().apply {
                                    this.solrovoSN = solrovoSn
                                }
                                mainFragment.addFragment(solrovoMidStepsFragment, true, true)
                            }
                        }
                    } else {
                        navigateToMeterConfigScreen()
                    }
                }
            }

            7 -> (target as SystemStatusFragment).apply {
                val isRegisterFileDownloadReceiver = password as? Boolean
                // Each true emission registers downloadCompleteReceiver for FILE_DOWNLOAD_COMPLETE
                // on the host activity. False and null do nothing.
                if (isRegisterFileDownloadReceiver == true) {
                    activity?.registerReceiver(
                        downloadCompleteReceiver,
                        IntentFilter("FILE_DOWNLOAD_COMPLETE")
                    )
                }
            }

            8 -> (target as SystemStatusFragment).apply {
                val isTariffInfoDownloaded = password as? Boolean
                if (isTariffInfoDownloaded == true) {
                    // The flag is set whenever tariff info has been downloaded, even when the
                    // alert is not shown here.
                    showAlertForTariff = true

                    val mainFragment =
                        if (activity is MainActivity) activity as MainActivity? else null
                    mainFragment?.activeTab?.fragment?.let { tab ->
                        if (tab.isFragmentOnTop(this@apply)) {
                            showTarifInfoAlert()
                        }
                    }
                }
            }
        }
    }
}
