package com.dalvaza.installer.utils.service

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility

class XBeeBLEManager private constructor() : XBeeBleCommunicationManager() {

    companion object {

        /**
         * Lazily built single shared manager; the private constructor keeps every caller on this
         * one instance.
         */
        val instance by lazy { XBeeBLEManager() }
    }

    private fun setProcessComplete() {
        status = Status.PROCESS_COMPLETE
    }

    private fun setSendingLinkKeys() {
        status = Status.SENDING_LINK_KEYS
    }

    private fun setSendingLinkKeyFailed() {
        status = Status.SENDING_LINK_KEY_FAILED
    }

    /**
     * Shows which devices failed to receive link keys and retries sending them after a short delay.
     */
    private fun showRetryToastAndSchedule(): Boolean {
        fragmentReference?.get()?.activity?.apply {
            with(instance) {
                // Devices with any bleError count as failed; an empty list still shows the plural
                // message with a count of zero.
                val failedDevicesList = ensembleDevices.filter { it.bleError != null }
                val failedDevices = failedDevicesList.size
                val failedSerialNumbersList = mutableListOf<String?>()
                failedDevicesList.forEach {
                    failedSerialNumbersList.add(it.serialNumber)
                }
                val failedDeviceSerialNumbersString = resources?.getQuantityString(
                    R.plurals.provision_communications_failed, failedDevices, failedDevices
                )

                // The space is only added when the plural string resolved, so a null resources
                // gives just the retry text.
                val abortMessage =
                    "${failedDeviceSerialNumbersString?.plus(" ")}${getString(R.string.envoy_provision_retry_toast)}"
                Utility.showToastAnywhere(
                    applicationContext,
                    abortMessage,
                    Toast.LENGTH_SHORT
                )
            }
        }

        // Returns whether the retry was queued on the main looper; it runs even when no fragment
        // or activity is attached, so the retry happens without a toast.
        return Handler(Looper.getMainLooper()).postDelayed(
            { sendLinkKeysToEnsemble(ensembleDevices) }, Constants.TimeConstants.SECONDS_1
        )
    }

}
