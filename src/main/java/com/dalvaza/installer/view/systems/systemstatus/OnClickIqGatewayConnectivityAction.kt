/*
 * Decides where a tap on gateway connectivity leads, based on how many envoys the system has, how
 * many are provisioned, the hasAllEnvoyR preference and whether the phone is connected to an
 * envoy. The outcome is one of four: it opens ConnectToEnvoyActivity, shows an error dialog
 * through the fragment, or pushes SelroBexFragment or EnvoyListFragment onto MainActivity with the
 * fragment as their callback target. All inputs are read from the fragment and its view model when
 * invoke runs, not when the action is built, so the latest systemData and connection state decide
 * the route.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Intent
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity
import com.dalvaza.installer.view.systems.EnvoyListFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import kotlin.jvm.internal.Ref

class OnClickIqGatewayConnectivityAction(
    private val fragment: SystemStatusFragment,
    private val provisionedEnvoysCount: Ref.IntRef,
    private val envoyList: ArrayList<EnvoyListFragment.EnvoyListModel>
) : () -> Unit {
    override fun invoke() {

        // Throws NullPointerException if systemData or its envoy list has not been loaded yet, so
        // this must only run after system data is available.
        val systemSize = fragment.viewModel.systemData.value?.envoys?.size!!
        // Multi-envoy branch: it needs at least two envoys with not all of them provisioned, e.g.
        // 3 envoys and a count of 2. One envoy, or 3 of 3 provisioned, falls to the else branch.
        // The IntRef is read at this point, so increments made after construction are seen.
        if (systemSize > 1 && provisionedEnvoysCount.element != fragment.viewModel.systemData.value?.envoys?.size!!) {

            // When hasAllEnvoyR is set, the route depends only on the phone's envoy connection.
            if (PreferencesManager.getInstance(fragment.context)?.hasAllEnvoyR == true) {
                // A null connection value counts as not connected here.
                if (fragment.viewModel.isPhoneEnvoyConnected().value == true) {
                    fragment.activity?.startActivity(
                        Intent(
                            fragment.activity,
                            ConnectToEnvoyActivity::class.java
                        )
                    )
                } else {
                    fragment.showSelroBexDialog(
                        fragment.getString(R.string.error_envoy_not_connected)
                    )
                }
            } else {

                // If the phone is connected, isConnectedEnvoyEnvoyR picks between
                // ConnectToEnvoyActivity and SelroBexFragment.
                if (fragment.viewModel.isPhoneEnvoyConnected().value == true) {
                    // The connected envoy decides the route here, not the count of provisioned
                    // envoys.
                    if (fragment.isConnectedEnvoyEnvoyR) {
                        fragment.activity?.startActivity(
                            Intent(
                                fragment.activity,
                                ConnectToEnvoyActivity::class.java
                            )
                        )
                    } else {
                        (fragment.activity as? MainActivity)?.addFragment(
                            SelroBexFragment.newInstance(
                                fragment.viewModel.systemData.value,
                                false,
                                fragment
                            ),
                            true,
                            true
                        )
                    }
                } else {
                    (fragment.activity as? MainActivity)?.addFragment(
                        EnvoyListFragment.newInstance(
                            fragment.viewModel.systemData.value,
                            envoyList, fragment.isConnectedEnvoyEnvoyR,
                            fragment.viewModel.isPhoneEnvoyConnected().value != false,
                            fragment
                        ),
                        true,
                        true
                    )
                }
            }

        } else {
            // Either a single envoy or all envoys provisioned: the hasAllEnvoyR case is handled as
            // in the multi-envoy branch.
            if (PreferencesManager.getInstance(fragment.context)?.hasAllEnvoyR == true) {
                if (fragment.viewModel.isPhoneEnvoyConnected().value == true) {
                    fragment.activity?.startActivity(
                        Intent(
                            fragment.activity,
                            ConnectToEnvoyActivity::class.java
                        )
                    )
                } else {
                    fragment.showSelroBexDialog(
                        fragment.getString(R.string.error_envoy_not_connected)
                    )
                }
            } else {
                // This is the only branch that sets the refresh flag. It is set before
                // SelroBexFragment is pushed, so it is already in place when that screen takes
                // over.
                fragment.shouldRefreshSystemData = true

                (fragment.activity as? MainActivity)?.addFragment(
                    SelroBexFragment.newInstance(
                        fragment.viewModel.systemData.value,
                        false,
                        fragment
                    ),
                    true,
                    true
                )
            }
        }
    }

}
