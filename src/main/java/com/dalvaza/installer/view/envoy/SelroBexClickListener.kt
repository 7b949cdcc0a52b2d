/*
 * Routes taps on the SelroBex screen's items to navigation or to fragment actions, with one item
 * per instance chosen by index. Navigation goes through MainActivity.addFragment and happens only
 * when the host activity is a MainActivity. The Wi-Fi, cellular and diagnostics items also need
 * the view model to report the phone as connected to Envoy. When that check fails, Wi-Fi and
 * cellular show a short toast, while diagnostics does nothing. An index outside 0..5 throws.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.view.detail.CellularDetailFragment
import com.dalvaza.installer.view.home.MainActivity
import com.github.ybq.android.spinkit.SpinKitView

// index selects the clicked item: 0 = Wi-Fi, 1 = Cellular, 2 = help, 3 = upgrade, 4 = provision, 5 = diagnostics
class SelroBexClickListener(private val index: Int,
                                     private val fragment: SelroBexFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        when(index){
            0 -> {
                // Only an explicit true counts, so a null LiveData value is treated as not
                // connected.
                if (fragment.viewModel.isPhoneEnvoyConnected.value == true) {
                    if (fragment.activity is MainActivity) {
                        (fragment.activity as MainActivity).addFragment(EnvoyToWifiFragment(), true, true)
                    }
                } else {
                    val context: Context? = fragment.context
                    val message: String?= fragment.getString(R.string.envoy_is_not_connected_to_installer_toolkit)

                    // Any throwable from building or showing the toast is printed and swallowed,
                    // so it does not propagate out of the click.
                    try {
                        if (context != null && !TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (ignored: Throwable) {
                        ignored.printStackTrace()
                    }
                }
            }
            1 -> {
                if (fragment.viewModel.isPhoneEnvoyConnected.value == true) {
                    if (fragment.activity is MainActivity) {
                        // The cellular detail screen opens only when the cellular row's action
                        // flag is set. ConnectionStatusObserver sets that flag once any cellular
                        // pair has been emitted.
                        if (fragment.requireView().findViewById<ConnectionType>(R.id.view_cellular).action) {
                            (fragment.activity as MainActivity).addFragment(
                                CellularDetailFragment().apply {
                                    system = fragment.system
                                    // The detail screen gets the fragment's system and no
                                    // replacement serial.
                                    replaceEnvoySn = null
                                },
                                true,
                                true
                            )
                        }
                    }
                } else {
                    val context: Context? = fragment.context
                    val message = fragment.getString(R.string.envoy_is_not_connected_to_installer_toolkit)

                    try {
                        if (context != null && !TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (ignored: Throwable) {
                        ignored.printStackTrace()
                    }
                }
            }
            2 -> {
                if (fragment.activity is MainActivity) {
                    (fragment.activity as MainActivity).addFragment(EnvoyConnectHelpFragment(), true, true)
                }
            }
            3 -> {
                // A missing firmware version leaves currentVersion null instead of building a
                // Version.
                val currentVersion = fragment.viewModel.currentEnvoyFirmwareVersion.value?.let { Version(it)  }
                if (fragment.isUpgradeEnabled) {
                    // Taps are ignored while the upgrade is disabled or the progress indicator is
                    // showing.
                    if (fragment.requireView().findViewById<SpinKitView>(R.id.progressIndicator).visibility != View.VISIBLE) {
                        // Ensemble systems, or firmware comparing at or above 6.0.0, get the
                        // firmware update dialog. Otherwise the older update option is shown. An
                        // unknown version yields -1, so a non-Ensemble system with no version gets
                        // the older option.
                        if (fragment.system?.isEnsembleSystem(fragment.context) == true || (currentVersion?.compareTo(
                                Version("6.0.0")
                            ) ?: -1) >= 0
                        ) {
                            fragment.showFirmwareUpdateDialog()
                        } else fragment.showUpdateEnvoyOption()
                    }
                }
            }
            4 -> {
                // Provisioning is delegated to the fragment with no connection or host check.
                fragment.onProvisionClicked()
            }
            5 -> {
                if (fragment.viewModel.isPhoneEnvoyConnected.value == true) {
                    if (fragment.activity is MainActivity) {
                        // Takes the view model's current system data, which may be null, and hands
                        // it to the diagnostics screen.
                        val envoySystem = fragment.viewModel.systemData.value
                        (fragment.activity as MainActivity).addFragment(EnvoyDiagnosticFragment().apply {
                            system = envoySystem
                        }, true, true)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
