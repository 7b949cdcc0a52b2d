/*
 * The first setup screen, which asks for location access before moving on to AutoDownloadFragment.
 * Allow checks that device location services are on, then asks PermissionUtility for the
 * permission. A grant can arrive through the listener or later through onRequestPermissionsResult,
 * and both paths lead to showNextScreen. Skip logs "skipped" and moves on without the permission.
 * A denial logs, shows a toast and runs the check again.
 */
package com.dalvaza.installer.view.postloginsetup

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentLocationAccessBinding
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.NetworkCallbackState
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class LocationAccessFragment : Hilt_LocationAccessFragment() {

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException, which is why the listeners are wired in onViewCreated.
     */
    private lateinit var binding: FragmentLocationAccessBinding

    companion object {
        fun newInstance() = LocationAccessFragment()
    }

    /**
     * Connectivity changes have no effect on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    /**
     * If location services are off, the settings dialog is shown instead of a permission request,
     * since the request is only made while the service is on.
     */
    private fun checkLocationPermissions() {
        if (Utility.isLocationEnabled(context)) {
            PermissionUtility.checkLocationPermissions(
                this,
                object : PermissionUtility.PermissionStatusListener {
                    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
                        // Only a granted status moves the flow on; any other status is ignored by
                        // this listener, and the answer to a new request comes back through
                        // onRequestPermissionsResult.
                        if (isPermissionGranted) {
                            Timber.i("", "Location access already granted")
                            showNextScreen()
                        }
                    }
                }
            )
        } else {
            showLocationSettingDialog()
        }
    }

    private fun showLocationSettingDialog() {
        // A fragment that is not attached has no context, and getString below would throw, so the
        // dialog is skipped.
        if (context == null) {
            return
        }
        DialogUtils.showBasicYesNoDialog(
            context,
            false,
            0,
            null,
            0,
            getString(R.string.location_access),
            getString(R.string.location_access_from_settings),
            null,
            getString(R.string.go_to_settings),
            getString(R.string.cancel),
            null,
            {
                // Opens the system location-source settings screen where the user can turn
                // location services on.
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            },
            {
                Timber.i(javaClass.simpleName, "Location not turned on from settings")
            },
            null,
            null,
            false,
            false
        )
    }

    private fun showNextScreen() {
        val activity = activity
        // The flow only advances when hosted by GeneralSetupActivity; under any other host this is
        // a no-op. AutoDownloadFragment is passed with isAdd and addToBackStack both false.
        if (activity is GeneralSetupActivity) {
            activity.showScreen(AutoDownloadFragment.newInstance(), false, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        binding = FragmentLocationAccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the location request is handled here; other request codes just reach super.
        if (requestCode == PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array comes back when the request is interrupted, and it is
            // treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                var bundle = SystemHelpers.createStringBundle("access_state", "granted")
                AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)

                Timber.i("LocationAccessFragment", "Location access granted")
                Timber.i("#permission: Permission assigned as granted for location")
                showNextScreen()
            } else {
                var bundle = SystemHelpers.createStringBundle("access_state", "denied")
                Timber.i("#permission: Permission denied for location")
                AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)

                Utility.showToast(context, getString(R.string.location_access_required))
                // Rechecking after a denial brings back the permission request or the settings
                // dialog. The user keeps getting it until access is granted or Skip is tapped.
                checkLocationPermissions()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.i("LocationAccessFragment", "Location access screen")
        // Skip advances without any permission check, after logging the same analytics event with
        // access_state set to "skipped".
        binding.btSkip.setOnClickListener {
            var bundle = Bundle()
            bundle.putString("access_state", "skipped")
            AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)

            Timber.i("LocationAccessFragment", "Location access skipped")
            showNextScreen()
        }
        binding.btAllow.setOnClickListener {
            checkLocationPermissions()
        }
    }
}
