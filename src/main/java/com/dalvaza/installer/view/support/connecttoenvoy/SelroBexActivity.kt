/*
 * Hosts the Envoy connectivity setup screens. On creation it reads the system, the connectivity
 * type and the replacement serial from the intent, shows the fragment matching that type, and logs
 * an analytics event. Connectivity changes reported through onConnectivityChange are stored in
 * isNetworkConnected. They are passed on only when location permission is granted and GPS is on,
 * and they go to the cellular fragment, which is found by the tag addFragment gives it.
 */
package com.dalvaza.installer.view.support.connecttoenvoy

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.SelroBexType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.selrobex.CellularDetailFragment
import com.dalvaza.installer.view.systems.selrobex.EnvoyConnectHelpFragment
import com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiFragment
import timber.log.Timber

class SelroBexActivity : BaseActivity() {

    /**
     * Filled from intent extras in initDataFromArguments, and system and replaceEnvoySn are used
     * only to build the cellular fragment.
     */
    private var system: EnSystem? = null
    private var connectivityType: SelroBexType? = null
    private var replaceEnvoySn: String? = null
    /**
     * Latest value from onConnectivityChange, set before checkApMode runs so the permission
     * callback forwards the current state.
     */
    private var isNetworkConnected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_envoy_connectivity)
        initDataFromArguments()
        AnalyticsUtil.getInstance().logEvent(
            applicationContext,
            "set_up_production_meter",
            SystemHelpers.createStringBundle("state", "initiated")
        )
    }

    /**
     * finish() follows the default handling, so every back press closes the activity even though
     * addFragment put the fragment on the back stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun initDataFromArguments() {
        system = intent?.getParcelableExtra("SYSTEM")
        // The safe cast yields null when the extra is missing or of another type, which falls to
        // the empty else branch and leaves the container without a fragment.
        connectivityType = intent?.extras?.getSerializable("CONNECTIVITY_TYPE") as? SelroBexType
        replaceEnvoySn = intent.getStringExtra("REPLACE_ENVOY_SN")

        when (connectivityType) {
            SelroBexType.WIFI -> {
                addFragment(EnvoyToWifiFragment.newInstance())
            }
            SelroBexType.APMODE -> {
                addFragment(EnvoyConnectHelpFragment.newInstance())
            }
            SelroBexType.CELLULAR -> {
                addFragment(CellularDetailFragment.newInstance(system, replaceEnvoySn))
            }
            else -> {

            }
        }
    }

    /**
     * Replaces the container content with the given fragment, tagged by its class simple name, and
     * does nothing when fragment is null. Enter uses right_to_left and pop exit uses scale_down,
     * with no exit or pop enter animation.
     */
    @SuppressLint("CommitTransaction")
    fun addFragment(fragment: Fragment?) {
        fragment?.let {
            val transaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.right_to_left, 0, 0,
                R.anim.scale_down
            )
            transaction.addToBackStack(null)
            transaction.replace(
                R.id.fragment_container,
                fragment,
                fragment.javaClass.simpleName
            ).commit()
            // Running pending transactions right away means a lookup by tag, as in checkApMode,
            // finds the fragment straight after this call.
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Forwards a connectivity change to the cellular fragment only when location permission is
     * granted and GPS is on, and otherwise shows a location unavailable toast.
     */
    private fun checkApMode(tag: NetworkCallbackState) {
        PermissionUtility.checkLocationPermissions(
            this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean
                ) {
                    if (isPermissionGranted && Utility.isGPSEnabled(this@SelroBexActivity)) {
                        Timber.i("#permission: Permission assigned as granted for location")
                        Log.e("CCCCC", "---ACTIVITY------onConnectivityChange")
                        // The tag matches the class simple name used in addFragment, so renaming
                        // CellularDetailFragment breaks this lookup. When the cellular screen was
                        // never added, the lookup returns null and the change is dropped.
                        val fragment = supportFragmentManager.findFragmentByTag("CellularDetailFragment")
                        fragment?.let {
                            (it as CellularDetailFragment).onConnectivityChange(isNetworkConnected, tag)
                        }
                    } else {
                        Timber.i("#permission: Permission denied for location")
                        Utility.showToast(this@SelroBexActivity, getString(R.string.location_unavailable))
                    }
                }
            }
        )
    }

    /**
     * Records the new state first so the permission callback in checkApMode reads this value.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        isNetworkConnected = isConnected
        checkApMode(tag)
    }
}
