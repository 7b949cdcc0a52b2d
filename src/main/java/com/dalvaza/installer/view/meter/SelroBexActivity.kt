/*
 * Hosts the production meter setup screen, which picks one fragment from the connectivity type
 * passed in the launching intent and logs an "initiated" analytics event on every creation.
 * onCreate reads the intent extras into the fields, and addFragment swaps the chosen fragment into
 * the container immediately. When the base class reports a connectivity change,
 * onConnectivityChange checks location permission first. With permission and GPS on, it asks the
 * cellular fragment, found by its class-name tag, to refetch data; otherwise it requests
 * permission or shows a toast.
 */
package com.dalvaza.installer.view.meter

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SelroBexType
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.detail.CellularDetailFragment
import com.dalvaza.installer.view.envoy.EnvoyConnectHelpFragment
import com.dalvaza.installer.view.envoy.EnvoyToWifiFragment
import com.dalvaza.installer.view.base.NetworkCallbackState

class SelroBexActivity : BaseActivity() {

    var system: EnSystem? = null
    var connectivityType: SelroBexType? = null
    var replaceEnvoySn:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_envoy_connectivity)
        // Stays null when the extra is absent and is passed to the cellular fragment as is.
        system = intent?.getParcelableExtra("SYSTEM")
        // The safe cast leaves the type null for a missing or wrongly typed extra, so no fragment
        // is added and the container stays empty.
        connectivityType = intent?.extras?.getSerializable("CONNECTIVITY_TYPE") as? SelroBexType
        replaceEnvoySn = intent.getStringExtra("REPLACE_ENVOY_SN")
        // Only the WIFI, CELLULAR and CT_CONFIGURATION types add a fragment; any other value
        // leaves the screen blank but still logs the event below.
        connectivityType?.let {
            when (it) {
                SelroBexType.WIFI -> {
                    addFragment(EnvoyToWifiFragment())
                }
                SelroBexType.CELLULAR -> {
                    addFragment(CellularDetailFragment.newInstance(system, replaceEnvoySn))
                }
                SelroBexType.CT_CONFIGURATION -> {
                    addFragment(EnvoyConnectHelpFragment())
                }
                else -> {}
            }
        }
        // Runs on every onCreate, including recreation after a configuration change, so the event
        // can be logged more than once per setup.
        val bundle = Bundle()
        bundle.putString("state", "initiated")
        AnalyticsUtil.getInstance().logEvent(applicationContext, "set_up_production_meter", bundle)
    }

    fun addFragment(fragment: Fragment) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Sets the enter animation to right_to_left with no exit animation, and the pop-exit
        // animation to scale_down.
        transaction.setCustomAnimations(
            R.anim.right_to_left, 0,
            0, R.anim.scale_down
        )
        transaction.addToBackStack(null)
        // The simple class name becomes the fragment tag, which onConnectivityChange relies on to
        // find the cellular fragment again.
        transaction.replace(
            R.id.fragment_envoy_connectivity,
            fragment, fragment::class.java.simpleName
        )
        transaction.commit()
        // Runs the commit at once, so the fragment can be found by tag right after this call
        // rather than on a later frame.
        manager.executePendingTransactions()
    }

    override fun onBackPressed() {
        // Even after super pops a fragment off the back stack, finish closes the whole activity,
        // so one back press always exits.
        super.onBackPressed()
        finish()
    }

    override fun onConnectivityChange(isNetworkAvailable: Boolean, tag: NetworkCallbackState) {

        val permissionsStatusListener = object : PermissionUtility.PermissionStatusListener {
            // isChecked is ignored; the only caller in this class passes isGranted as true.
            override fun onPermissionStatusUpdated(isGranted: Boolean, isChecked: Boolean) {
                if (isGranted){
                    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    val isLocationEnabled = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
                    if (isLocationEnabled) {
                        Log.e("CCCCC", "---ACTIVITY------onConnectivityChange")
                        // Returns null in the WIFI and CT_CONFIGURATION flows, where the refetch
                        // is then skipped without any message.
                        val fragment = supportFragmentManager.findFragmentByTag(CellularDetailFragment::class.java.simpleName)
                        (fragment as CellularDetailFragment?)?.fetchEnvoyCellularData()
                        return
                    }
                }
                // Permission missing or GPS disabled
                val message = getString(R.string.location_unavailable)
                try {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(this@SelroBexActivity, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        applicationContext?.let {
            // The branch is taken only when both fine and coarse location are denied; either grant
            // alone counts as permission.
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                // When no rationale is due, such as on a first request, the system prompt is shown
                // directly with request code 100.
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ))
                ) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        100
                    )
                } else {
                    // When a rationale is due, an explanation dialog is shown first, and only its
                    // OK button repeats the same permission request.
                    AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(
                            R.string.ok
                        ) { _, _ ->
                            ActivityCompat.requestPermissions(
                                this@SelroBexActivity, arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ),
                                100
                            )
                        }
                        .create()
                        .show()
                }

            } else {
                // With permission already held, the listener is invoked directly to check GPS and
                // trigger the refetch.
                permissionsStatusListener.onPermissionStatusUpdated(true, false)
            }

        }
    }
}
