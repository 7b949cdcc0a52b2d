/*
 * Routes taps on the system status screen to the next setup step for one installation. Each status
 * row carries its list position as an Int view tag. onClick uses that position to look up the
 * row's screen and state in the owning fragment, applies gating rules, and then either opens a
 * destination fragment through MainActivity, shows a dialog, or shows a toast or snackbar. Views
 * without an Int tag, the delete control and the status header, are handled by view id instead.
 * The listener keeps no state of its own: it reads the fragment's view model, system id and last
 * click time, and writes only that click time.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment
import com.dalvaza.installer.view.systems.systemdetails.SystemDetailsFragment

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.dalvaza.installer.view.systems.systemstatus.IqGatewayConnectivityClick
import com.dalvaza.installer.view.systems.systemstatus.IqGatewayProvisioningClick
import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment
import com.dalvaza.installer.hems.util.HemsUtils

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.systems.essupdate.EnsembleUpdateFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.rates.TariffAndStorageFragment
import com.dalvaza.installer.view.support.ServiceFragment
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import java.util.Locale

/**
 * Holds the owning status fragment and reads its view model, systemStatus list, systemId and
 * lastClickTime on every click. Its only write to the fragment is lastClickTime, for provisioning
 * rows.
 */
class SystemStatusClickListener(internal val statusFragment: SystemStatusFragment) :
    View.OnClickListener {
    /**
     * Handles every tap on the status screen. The flow is a fragment-on-top guard, then the Int
     * tag check, then a prerequisite gate, then a tariff gate, and finally a dispatch on the row's
     * screen. Each early return stops all later steps, so moving a gate below the dispatch would
     * let blocked rows open their screens.
     */
    override fun onClick(view: View) {
        // Drops taps that arrive while another fragment already covers this one, for example a
        // second quick tap after a screen has started to open.
        if (!statusFragment.isFragmentOnTop()) {
            Timber.i("Fast click triggered and guard blocked!")
            return
        }
        // Status rows are tagged with their position in systemStatus. A view whose tag is missing
        // or not an Int gives null here and falls through to the id-based branch at the end.
        val position = view.tag as? Int

        if (position != null) {
            // The tag indexes straight into the fragment's systemStatus list, so tags must stay in
            // step with that list when rows change.
            val status = statusFragment.systemStatus[position]

            Timber.i("status screen : " + status.screen)

            // Ensemble software and summary rows skip the prerequisite gate entirely and go
            // straight to the dispatch below.
            if (status.screen != Screen.ENSEMBLE_SOFTWARE && status.screen != Screen.SUMMARY) {
                // A row is blocked when it is pending and is not the tariff row, or when there is
                // no system id yet and the row is not system details. For example, with systemId
                // null a SERVICE row is blocked here, and a pending TARIFF row with a system id is
                // not.
                if (((status.state == SystemState.PENDING) && status.screen != Screen.TARIFF) || (statusFragment.systemId == null && status.screen != Screen.SYSTEM_DETAILS)) {
                    when (status.screen) {
                        Screen.PROVISION_DEVICE -> {
                            // For a blocked provisioning row, a dialog asking for an access point
                            // connection is shown only when the system has at least one envoy and
                            // the phone is not connected to it. With zero envoys, or with the
                            // phone already connected, the generic prior-steps toast is shown
                            // instead.
                            if ((statusFragment.viewModel.systemData.getValue()?.envoys?.size
                                    ?: 0) >= 1 && statusFragment.viewModel.isPhoneEnvoyConnected.getValue() != true
                            ) {
                                statusFragment.showSelroBexDialog(
                                    statusFragment.getString(
                                        R.string.connect_to_envoy_via_ap_mode_to_proceed_with_provisioning
                                    )
                                )
                            } else {
                                showToast(
                                    statusFragment.context,
                                    statusFragment.getString(R.string.please_complete_prior_steps)
                                )
                            }
                        }

                        Screen.VIEW_LIVE_STATUS -> {
                            // This uses the same envoy count and connection test as the
                            // provisioning case, but shows the live status wording in the dialog.
                            if ((statusFragment.viewModel.systemData.getValue()?.envoys?.size
                                    ?: 0) >= 1 && statusFragment.viewModel.isPhoneEnvoyConnected.getValue() != true
                            ) {
                                statusFragment.showSelroBexDialog(
                                    statusFragment.getString(
                                        R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status
                                    )
                                )
                            } else {
                                showToast(
                                    statusFragment.context,
                                    statusFragment.getString(R.string.please_complete_prior_steps)
                                )
                            }
                        }

                        else ->
                            showToast(
                                statusFragment.context,
                                statusFragment.getString(R.string.please_complete_prior_steps)
                            )
                    }

                    // Any blocked row ends here, so nothing below runs for it.
                    return
                }
            }

            // A tariff row that is not pending still falls through here. It is refused when the
            // system has at least one solroVo and a backup type of exactly 0. A null backup type,
            // or no solroVo at all, lets navigation continue.
            if (status.screen == Screen.TARIFF) {
                var size = 0
                if (statusFragment.viewModel.systemData.getValue() != null && statusFragment.viewModel.systemData.getValue()?.solroVo != null) {
                    size = statusFragment.viewModel.systemData.getValue()?.solroVo?.size!!
                }
                if (size > 0) {
                    val type = statusFragment.viewModel.systemData.getValue()?.backupType
                    if (type != null && type == 0) {
                        showToast(
                            statusFragment.context,
                            statusFragment.getString(R.string.please_complete_prior_steps)
                        )
                        return
                    }
                }
            }

            // The dispatch on the row's screen. Most cases open a fragment only when the hosting
            // activity is MainActivity. Screens with no case here do nothing.
            when (status.screen) {
                Screen.SYSTEM_DETAILS -> {

                    // With existing system data, the read-only details screen opens with that data
                    // under the key systemData. With none, the edit screen opens for a new system.
                    if ((statusFragment.activity is MainActivity)) {
                        val enSystem = statusFragment.viewModel.systemData.getValue()

                        if (enSystem != null) {
                            (statusFragment.activity as MainActivity).addFragment(
                                SystemDetailsFragment().apply {
                                    this.arguments = Bundle().apply {
                                        this.putParcelable(
                                            "systemData",
                                            enSystem
                                        )
                                    }
                                }, addToBackStack = true, animate = true
                            )
                        } else {
                            (statusFragment.activity as MainActivity)
                                .addFragment(
                                    EditSystemDetailsFragment.newInstance(null),
                                    addToBackStack = true, animate = true
                                )
                        }
                    }
                }

                // The destination depends on whether any envoys have been set up.
                Screen.DEVICE_AND_ARRAY -> {
                    statusFragment.viewModel.systemData.getValue()?.hasExpectedCounts()
                    if (statusFragment.activity is MainActivity) {
                        val arr = statusFragment.viewModel.systemData.getValue()?.envoys

                        val fragment =
                            if (statusFragment.viewModel.systemData.getValue() != null && statusFragment.viewModel.systemData.getValue()?.expectedEnvoyCount == 0 && arr != null && arr.size == 0) {
                                val deviceCountFragment = DeviceCountFragment()
                                deviceCountFragment.system =
                                    statusFragment.viewModel.systemData.getValue()
                                deviceCountFragment
                            } else {
                                // The PLS minutes text is copied from this fragment's banner view.
                                // If the view or the text is missing, an empty string is passed
                                // on.
                                var plsLeftTime = ""
                                if (statusFragment.view
                                        ?.findViewById<TextView>(R.id.tvPLSMinutesLeft) != null &&
                                    statusFragment.view
                                        ?.findViewById<TextView>(R.id.tvPLSMinutesLeft)?.getText() != null
                                ) {
                                    plsLeftTime = statusFragment.view
                                        ?.findViewById<TextView>(R.id.tvPLSMinutesLeft)?.text.toString()
                                }

                                // This runs after the banner text has been read, so the value
                                // handed to the next screen is the one shown before this call.
                                statusFragment.updatePLSBanner(null)

                                DeviceAndArrayFragment.newInstance(
                                    statusFragment.viewModel.systemData.getValue(), true, plsLeftTime
                                )
                            }

                        (statusFragment.activity as MainActivity).addFragment(
                            fragment,
                            addToBackStack = true, animate = true
                        )
                    }
                }

                Screen.SITE_CONFIGURATION -> {
                    if (statusFragment.activity is MainActivity) {
                        (statusFragment.activity as MainActivity).addFragment(
                            SiteConfigurationFragment.newInstance(statusFragment.viewModel.systemData.getValue()),
                            addToBackStack = true, animate = true
                        )
                    }
                }

                Screen.TARIFF -> {
                    if (statusFragment.activity is MainActivity) {
                        (statusFragment.activity as MainActivity).addFragment(
                            TariffAndStorageFragment().apply {
                                // The tariff screen takes the system data under the key EN_SYSTEM.
                                // The value may be null if no data is loaded.
                                arguments = Bundle().apply {
                                    putParcelable(
                                        "EN_SYSTEM",
                                        statusFragment.viewModel.systemData.getValue(),
                                    )
                                }
                            },
                            addToBackStack = true, animate = true
                        )
                    }
                }

                Screen.GATEWAY_CONNECTIVITY -> {
                    if (statusFragment.activity is MainActivity) {
                        val arr = statusFragment.viewModel.systemData.getValue()?.envoys
                        // A missing or empty envoy list shows the no-envoy toast, and no gateway
                        // screen opens.
                        if (arr == null || arr.size < 1) {
                            showToast(
                                statusFragment.context,
                                statusFragment.getString(R.string.no_envoy_added_error_message)
                            )
                        } else if (HemsUtils.isHemsValidated(statusFragment.viewModel.systemData.getValue())) {
                            // A site with a HEMS gateway lists both gateways' connectivity.
                            (statusFragment.activity as MainActivity).addFragment(
                                GatewayConnectivityListFragment.newInstance(
                                    statusFragment.viewModel.systemData.getValue()!!,
                                    IqGatewayConnectivityClick(statusFragment),
                                    IqGatewayProvisioningClick(statusFragment)
                                ),
                                addToBackStack = true, animate = true
                            )
                        } else {
                            (statusFragment.activity as MainActivity).addFragment(
                                SelroBexFragment.newInstance(
                                    statusFragment.viewModel.systemData.getValue()
                                ),
                                addToBackStack = true, animate = true
                            )
                        }
                    }
                }

                Screen.PROVISION_DEVICE -> {

                    // Debounces provisioning. For example, if lastClickTime is 10000 and this tap
                    // comes at 11000, the 1000 ms gap is under 1500 and the tap is ignored. A tap
                    // at 11600 passes and stores the new time.
                    val now = SystemClock.elapsedRealtime()
                    if (now - statusFragment.lastClickTime < 1500) {
                        return
                    }
                    statusFragment.lastClickTime = SystemClock.elapsedRealtime()

                    // Provisioning starts only when the view model reports the phone as connected
                    // to the envoy. A false or null value shows the access point dialog instead.
                    if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true) {
                        statusFragment.startProvisionScreen()
                    } else {
                        statusFragment.showSelroBexDialog(
                            statusFragment.getString(
                                R.string.connect_to_envoy_via_ap_mode_to_proceed_with_provisioning
                            )
                        )
                    }
                }

                Screen.ENSEMBLE_SOFTWARE -> {
                    // Only an explicit true connection opens the update screen. It receives the
                    // current system data, false, and an empty callback.
                    if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true) {
                        if (statusFragment.activity is MainActivity) {
                            (statusFragment.activity as MainActivity).addFragment(
                                EnsembleUpdateFragment.newInstance(
                                    statusFragment.viewModel.systemData.getValue(), false
                                ) {},
                                addToBackStack = true, animate = true
                            )
                        }
                    } else {
                        statusFragment.showSelroBexDialog(
                            statusFragment.getString(
                                R.string.connect_to_envoy_via_ap_mode_to_proceed_with_ensemble_software_update
                            )
                        )
                    }
                }

                // The false argument is passed through unchanged to the fragment's own navigation
                // method. Its meaning is defined there.
                Screen.VALIDATION -> statusFragment.navigateToValidation(false)

                Screen.POST_COMMISSIONING -> statusFragment.navigateToIxroLia(false)

                // Summary rows were exempt from the prerequisite gate, so this case runs even for
                // pending rows or when there is no system id.
                Screen.SUMMARY -> if ((statusFragment.activity is MainActivity)) {
                    Timber.i(
                        "abGatedFeatures - overideMID : " + PreferencesManager.getInstance(
                            statusFragment.requireActivity()
                        )

                            ?.abGatedFeatures?.output?.overideMID
                    )
                    // The context may be null here. It is passed as is to the preferences lookup
                    // and to isSystemHasSolrovo.
                    val context = statusFragment.context
                    var isEmb: Boolean = false
                    // isEmb is true only when the phone is on the envoy access point, the
                    // overideMID gated feature is on, and the system reports an solroVo. In that
                    // case the firmware update state is requested instead of opening meter
                    // configuration.
                    if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() != null) {


                        if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true &&
                            PreferencesManager.getInstance(context)
                                ?.abGatedFeatures?.output?.overideMID == true
                        ) {
                            isEmb =
                                statusFragment.viewModel.systemData.getValue()
                                    ?.isSystemHasSolrovo(context) ?: false
                        }
                    }

                    // Both branches hand off to the fragment or its repository. Nothing is
                    // returned or awaited here.
                    if (isEmb) {
                        statusFragment.viewModel.systemStatusRepo.getFirmwareUpdateState(
                            statusFragment.viewModel.getApplication<Application>(),
                            null
                        )
                    } else {
                        statusFragment.navigateToMeterConfigScreen()
                    }
                }

                Screen.VIEW_LIVE_STATUS -> {
                    Timber.i("System Status screen - " + status.screen)
                    // Live status needs the phone connected to the envoy. When it is not, the
                    // access point dialog is shown.
                    if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true) {
                        // An unknown firmware version counts as older than 6.0.0
                        if ((statusFragment.viewModel.currentEnvoyFirmwareVersion.getValue()
                                ?.let { Version(it) }?.compareTo(Version("6.0.0")) ?: -1) < 0
                        ) {
                            Timber.i("Envoy version is less than 6.0. Don't Show Live status")

                            // Any exception while building or showing the dialog is only printed.
                            // The return below still runs, so the live status screen never opens
                            // for older firmware.
                            try {
                                val builder = AlertDialog.Builder(statusFragment.context)
                                builder.setMessage(R.string.live_status_non_support_envoy_upgrade)
                                    .setPositiveButton(
                                        R.string.ok
                                    ) { dialog, _ -> dialog.dismiss() }
                                val alertDialog = builder.create()
                                alertDialog.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            return
                        }

                        if (statusFragment.activity is MainActivity) {
                            Timber.i("Show Live status screen ")
                            // An analytics event is logged before the live status screen is added.
                            AnalyticsUtil.getInstance()
                                .logEvent(statusFragment.context, "View_live_status", null)
                            (statusFragment.activity as MainActivity).addFragment(
                                LiveStatusFragment().apply {
                                    this.system = statusFragment.viewModel.systemData.getValue()
                                },
                                addToBackStack = true, animate = true
                            )
                        }
                    } else {
                        statusFragment.showSelroBexDialog(
                            statusFragment.getString(
                                R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status
                            )
                        )
                    }
                }

                Screen.SYSTEM_SUMMARY -> {
                    // The summary opens when the phone is on the envoy access point or the device
                    // has network access. If neither holds, a long snackbar anchored to the status
                    // list reports that the network is unavailable.
                    if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true ||
                        NetworkUtility.isDeviceOnLine(statusFragment.context)
                    ) {
                        if (statusFragment.activity is MainActivity) {
                            (statusFragment.activity as MainActivity).addFragment(
                                EnvoySummaryFragment().apply {
                                    system = statusFragment.viewModel.systemData.getValue()
                                    // A null connection value is passed to the summary screen as
                                    // false.
                                    isDeviceConnectedAPMode =
                                        statusFragment.viewModel.isPhoneEnvoyConnected.getValue()
                                            ?: false
                                },
                                addToBackStack = true, animate = true
                            )
                        }
                    } else {
                        Snackbar.make(
                            statusFragment.requireView().findViewById<RecyclerView>(R.id.rv_status_list),
                            statusFragment.getString(R.string.network_unavailable),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                // A non-null system id is needed to open service. The id is captured before the
                // account check so the fragment gets a stable value.
                Screen.SERVICE -> if (statusFragment.systemId != null) {
                    val currentSystemId = statusFragment.systemId!!

                    // Secondary account sessions get an access denied dialog and do not reach the
                    // service screen.
                    if (PreferencesManager.getInstance(statusFragment.context)
                            ?.isSecondaryAccountLoggedIn == true
                    ) {
                        AlertDialog.Builder(statusFragment.context)
                            .setMessage(R.string.access_denied)
                            .setPositiveButton(R.string.ok, null)
                            .show()
                    } else {
                        (statusFragment.activity as MainActivity).addFragment(
                            ServiceFragment.newInstance(currentSystemId, statusFragment.viewModel.systemData.getValue()),
                            addToBackStack = true, animate = true
                        )
                    }
                } else {
                    showToast(
                        statusFragment.context,
                        statusFragment.getString(
                            R.string.unable_to_start_service
                        )
                    )
                }

                else -> {
                }
            }
        } else {
            // The id-based branch handles views that have no Int tag.
            when (view.id) {
                // Delete asks for confirmation first, and only when a system id exists. The id,
                // this listener and the tapped view go to DeleteSystemListener. The dialog's
                // confirm and cancel labels are uppercased using the default locale.
                R.id.llDelete -> if (statusFragment.systemId != null) {
                    Utility.displayConfirmation(
                        statusFragment.activity,
                        statusFragment.getString(R.string.delete_system_description),
                        DeleteSystemListener(
                            statusFragment.systemId!!, this, view
                        )
                        ,
                        null,
                        statusFragment.getString(R.string.delete_system),
                        statusFragment.getString(R.string.yes_delete)
                            .uppercase(Locale.getDefault()),
                        statusFragment.getString(R.string.cancel).uppercase(Locale.getDefault())
                    )
                }

                // The status header opens live status directly whenever a system id exists and the
                // phone is connected. It logs the same analytics event as the live status row.
                R.id.rlEnlightenStatus -> {
                    if (statusFragment.systemId != null) {
                        if (statusFragment.viewModel.isPhoneEnvoyConnected.getValue() == true) {
                            if (statusFragment.activity is MainActivity) {
                                AnalyticsUtil.getInstance()
                                    .logEvent(statusFragment.context, "View_live_status", null)

                                (statusFragment.activity as MainActivity).addFragment(
                                    LiveStatusFragment().apply {
                                        this.system = statusFragment.viewModel.systemData.getValue()
                                    },
                                    addToBackStack = true, animate = true
                                )
                            }
                        } else {
                            statusFragment.showSelroBexDialog(
                                statusFragment.getString(
                                    R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    // Shows a long toast when there is a context and a message; failures are only printed.
    private fun showToast(context: Context?, message: String?) {
        // With a null context, nothing is shown.
        if (context != null) {
            try {
                // A null or empty message shows nothing. Any error thrown while building or
                // showing the toast is printed and not rethrown.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
