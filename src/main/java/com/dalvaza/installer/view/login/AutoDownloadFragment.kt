/*
 * Drives the auto-download setup step, where the user picks Wi-Fi or Wi-Fi plus cellular, or
 * skips. Storage permissions are then requested before moving on to the grid selection screen.
 * AutoDownloadClickListener reads the checkboxes and calls back into requestFileAccessPermission.
 * Every permission outcome, granted or not, ends in showNextScreen, which marks the step done in
 * PreferencesManager.
 */
package com.dalvaza.installer.view.login

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.view.base.BaseFragment
import timber.log.Timber

class AutoDownloadFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener,
    PermissionUtility.PermissionStatusListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auto_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i(AutoDownloadFragment::class.java.simpleName, "Screen")
        // Both buttons use the same listener class, and the action code picks skip (0) or enable
        // (1).
        view.findViewById<AppCompatButton>(R.id.btSkip).setOnClickListener(
            AutoDownloadClickListener(0, this)
        )
        view.findViewById<AppCompatButton>(R.id.btEnable).setOnClickListener(
            AutoDownloadClickListener(1, this)
        )
        view.findViewById<CheckBox>(R.id.cbEnableWifi).setOnCheckedChangeListener(this)
        view.findViewById<CheckBox>(R.id.cbEnableCellular).setOnCheckedChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the two boxes mutually exclusive, so at most one is checked, and enables the enable
     * button only while one of them is.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val buttonId = buttonView?.id
        buttonId?.let {
            when (buttonId) {
                R.id.cbEnableWifi -> {
                    // The listener is detached before the other box is unchecked, so the
                    // programmatic change does not call back into this method. It is then attached
                    // again.
                    requireView().findViewById<CheckBox>(R.id.cbEnableCellular)
                        .setOnCheckedChangeListener(null)
                    requireView().findViewById<CheckBox>(R.id.cbEnableCellular).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cbEnableCellular)
                        .setOnCheckedChangeListener(this)
                }
                R.id.cbEnableCellular -> {
                    requireView().findViewById<CheckBox>(R.id.cbEnableWifi)
                        .setOnCheckedChangeListener(null)
                    requireView().findViewById<CheckBox>(R.id.cbEnableWifi).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.cbEnableWifi)
                        .setOnCheckedChangeListener(this)
                }
            }
        }
        // This runs after either box changes, so unchecking the only checked box disables the
        // button again.
        requireView().findViewById<AppCompatButton>(R.id.btEnable).isEnabled =
            requireView().findViewById<CheckBox>(R.id.cbEnableWifi).isChecked ||
                    requireView().findViewById<CheckBox>(R.id.cbEnableCellular).isChecked
    }

    /**
     * isGranted and neverAskAgain are ignored, and the flow continues whatever the user chose.
     */
    override fun onPermissionStatusUpdated(isGranted: Boolean, neverAskAgain: Boolean) {
        showNextScreen()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    fun showNextScreen() {
        // The flag is written before the activity check, so it is set even when the host is not a
        // GeneralSetupActivity and no navigation happens.
        PreferencesManager.getInstance(context)?.setPermissionAndAutoDownload(true)
        if (null != activity && activity is GeneralSetupActivity) {
            (activity as GeneralSetupActivity).showScreen(SelectDefaultGridFragment(), true, true)
        }
    }

    // Asks for the storage permissions not granted yet; with none missing, moves on directly.
    fun requestFileAccessPermission() {
        // If the fragment has no context, nothing is requested and no navigation takes place.
        context?.let {
            val permissions = ArrayList<String>()
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            // Only missing permissions are requested. For example, if only READ is already
            // granted, the array holds just WRITE_EXTERNAL_STORAGE.
            if (permissions.size > 0) {
                requestPermissions(permissions.toTypedArray(), 202)
            } else {
                onPermissionStatusUpdated(true, false)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The request code and grant results are not checked, so any result, including a denial,
        // proceeds to the next screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        showNextScreen()
    }
}
