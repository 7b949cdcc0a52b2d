/*
 * Waits out the envoy reboot period. It then re-enables the join button on the first row whose
 * showJoinButton is false and clears the stored firmware update start time for the serial that
 * matches that row. The tick interval equals the timeout, and onTick is empty, so all the work
 * happens in onFinish.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.os.CountDownTimer
import com.dalvaza.installer.databinding.LayoutNonApModeJoinNetworkBinding
import com.dalvaza.installer.model.local.preference.PreferencesManager
import kotlin.text.takeLast
import timber.log.Timber

class EnvoyRebootCountDownTimer(
    timeoutMillis: Long,
    private val envoyNetworkList: ArrayList<EnvoyNetworkConnectionList>,
    private val serialNumbers: List<String>,
    private val fragment: SelroBexFragment,
    private val binding: LayoutNonApModeJoinNetworkBinding
) : CountDownTimer(timeoutMillis, timeoutMillis) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        Timber.i("Envoy Reboot Timer hence clearing update ITK Start Time")
        // Needs at least one row with showJoinButton false; the first such row is the one
        // restored.
        val getSelectedItemIndex =
            envoyNetworkList.indexOfFirst { it.showJoinButton == false }
        // A serial matches when its last six characters equal the row's items, so a serial ending
        // in 123456 matches items "123456".
        val updateSystemItem = serialNumbers.find {
            it.takeLast(6) == envoyNetworkList[getSelectedItemIndex].items
        }
        // If no serial matches, the stored start time is left alone, but the row is still
        // re-enabled.
        updateSystemItem?.let {
            PreferencesManager.getInstance(fragment.context)
                ?.clearFirmwareUpdateViaITKStartTime(it)
        }
        envoyNetworkList[getSelectedItemIndex].showJoinButton = true
        // The ribbon button is enabled again, and only the changed row is refreshed in the
        // adapter.
        fragment.binding.connectionRibbonView.updateButtonState(isEnabled = true)
        (binding.rvEnvoyNetworks.adapter as? EnvoyNetworkConnectAdapter)?.notifyItemChanged(
            getSelectedItemIndex
        )
    }
}
