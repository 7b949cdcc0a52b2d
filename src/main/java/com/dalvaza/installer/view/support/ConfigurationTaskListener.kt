/*
 * Reacts to configuration results for the range test screen. On success it marks every Envoy
 * device in the fragment's connected list as coordinator, adds the coordinator text to its name,
 * refreshes the list adapter, posts true to the repository's isConfigured value and shows a
 * snackbar. On failure it shows an alert that can't be cancelled and whose OK button only
 * dismisses it. The fragment's isConfigurationStopped flag, set elsewhere, suppresses both
 * outcomes, and other task types are ignored.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import com.dalvaza.installer.utils.service.RangeTestManager.RangeTestTaskUpdateListener
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * configuration task completion listener
 */
class ConfigurationTaskListener constructor(
    val fragment: RangeTestFragment
) : RangeTestTaskUpdateListener {

    override fun onTaskUpdate(task: RangeTestTask, data: Any?) {
        // The work below touches views and the adapter, so it runs on the UI thread; when the
        // fragment has no activity the ?. call skips the whole update.
        fragment.activity?.runOnUiThread {
            // This runs before the stop check, so the dialog call with false happens for every
            // task, even a stopped or ignored one.
            Utility.showDialogRangeTest(fragment, false)
            if (!fragment.isConfigurationStopped) {
                when (task) {
                    RangeTestTask.CONFIGURATION_COMPLETE -> {
                        for (connectedDevice in fragment.connectedDevices) {
                            if (connectedDevice != null && connectedDevice.deviceType == RangeTestDeviceTypeEnum.Envoy) {
                                val deviceName = connectedDevice.deviceName
                                // The contains check keeps the coordinator text from being
                                // appended twice when configuration completes again for the same
                                // device.
                                if (deviceName == null || !deviceName.contains(fragment.getString(R.string.coordinator))) {
                                    connectedDevice.deviceName = "${connectedDevice.deviceName}${fragment.getString(R.string.coordinator)}"
                                }
                                connectedDevice.isCoordinator = true
                                fragment.connectedDevicesAdapter.notifyDataSetChanged()
                            }
                        }

                        // postValue is LiveData's setter for any thread; observers get the value
                        // on a later main-thread pass.
                        fragment.viewModel.repo.isConfigured.postValue(true)

                        Timber.i("Configuration Complete")
                        Snackbar.make(
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.llRangeTestContainer),
                            fragment.getString(R.string.devices_are_configured),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                    RangeTestTask.CONFIGURATION_FAILED -> {
                        Timber.i("Configuration Failed")
                        // Because setCancelable is false, the alert closes only through its OK
                        // button.
                        android.app.AlertDialog.Builder(fragment.requireActivity())
                            .setMessage(fragment.getString(R.string.failed_to_configure_devices))
                            .setPositiveButton(
                                android.R.string.ok,
                                ConfigurationFailedDialogListener
                            )
                            .setCancelable(false)
                            .show()
                    }
                    else -> {

                    }
                }
            }
        }
    }
}

/** Closes the failed-configuration alert; the connected devices stay for another try. */
private object ConfigurationFailedDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
