/*
 * Presents a location-access prompt with two buttons, and moves the setup flow to the
 * auto-download screen once the user skips or location permission is granted. Skip logs a
 * "skipped" analytics event and moves on at once. Allow asks PermissionUtility to check the
 * permission and moves on only when the listener reports it as granted. The result of a permission
 * request arrives in onRequestPermissionsResult, which logs "granted" or "denied" and then either
 * moves on or shows a message, so after a denial the user stays on this screen.
 */
package com.dalvaza.installer.view.login

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment

import timber.log.Timber

/**
 * Fragment for Location Access Setup
 */
class LocationAccessFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_location_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i(LocationAccessFragment::class.java.simpleName, "Location access screen")

        // Skipping never touches the permission; it only records the choice and leaves the screen.
        requireView().findViewById<AppCompatButton>(R.id.btSkip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // analytics event
                val bundle = Bundle()
                bundle.putString("access_state", "skipped")
                AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)
                Timber.i(this@LocationAccessFragment.javaClass.simpleName, "Location access skipped")
                showNextScreen()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.btAllow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PermissionUtility.checkLocationPermissions(this@LocationAccessFragment, object : PermissionUtility.PermissionStatusListener {
                    override fun onPermissionStatusUpdated(isGranted: Boolean, shouldShowRequestPermissionRationale: Boolean) {
                        // When the listener reports not granted, this callback does nothing, and
                        // the screen can then move on only through onRequestPermissionsResult.
                        if (isGranted) {
                            Timber.i(javaClass.simpleName, "Location access already granted")
                            showNextScreen()
                        }
                    }
                })
            }
        })
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    fun showNextScreen() {
        // The screen changes only when hosted by GeneralSetupActivity; under any other activity,
        // or when activity is null after detaching, the call does nothing.
        if (activity is GeneralSetupActivity) {
            (activity as GeneralSetupActivity).showScreen(AutoDownloadFragment(), false, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 100 is handled, and a grant is judged from grantResults[0] alone;
        // results for any other code get no analytics and no navigation.
        when (requestCode) {
            100 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // analytics event
                    val bundle = Bundle()
                    bundle.putString("access_state", "granted")
                    AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)

                    Timber.i(LocationAccessFragment::class.java.simpleName,
                            "Location access granted")
                    showNextScreen()
                } else {
                    // analytics event
                    val bundle = Bundle()
                    // This branch covers both a denial and a cancelled request with empty arrays,
                    // and logs both as denied; the message leaves the user here to retry or skip.
                    bundle.putString("access_state", "denied")
                    AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)

                    showMessage(context, getString(R.string.location_access_required))
                }
            }
        }
    }
}
