/*
 * Reacts to two LiveData flags of EnchargeOversubscriptionFragment's view model. With state 0, a
 * Boolean connection flag drives the Envoy status ribbon. With state 1, a true flag plus an
 * enabled saved setting raises an alert that leaves the screen.
 */
package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R

// 0: updates the Envoy status ribbon, 1: alerts that Encharge oversubscription is already enabled
class StatusObserver(val commissioningState: Int, val owner: Any) : Observer<Any> {

    override fun onChanged(data: Any) {
        when (commissioningState) {
            1 -> {
                // Both the flag and pcsSetting's enchargeOversubscription.enabled must be true; a
                // null at any level skips the alert.
                if (data == true && (owner as EnchargeOversubscriptionFragment).pcsDetailViewModel.pcsSetting?.value?.enchargeOversubscription?.enabled == true) {
                    (owner as EnchargeOversubscriptionFragment).run {
                        // Reset first: setting false notifies observers again, and they now fail
                        // the check, so a later re-observe does not replay true and repeat the
                        // alert.
                        pcsDetailViewModel.isEnchargeOversubscriptionEnabled.value = false
                        val popupView = LayoutInflater.from(context).inflate(R.layout.layout_alert_mpu_enabled, null)
                        popupView.findViewById<TextView>(R.id.tvUpdateHeader).text = getString(R.string.encharge_oversubscription_is_enabled)
                        AlertDialog.Builder(context).setView(popupView).setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            activity?.onBackPressed()
                        }.setCancelable(false).show()
                    }
                }
            }
            0 -> {
                (owner as EnchargeOversubscriptionFragment).requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView).visibility = if (((owner as EnchargeOversubscriptionFragment).system?.envoys?.size ?: 0) > 0) {
                    (owner as EnchargeOversubscriptionFragment).updateEnvoyStatusRibbon((owner as EnchargeOversubscriptionFragment).requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView), data == true)
                    View.VISIBLE
                } else View.GONE
                (owner as EnchargeOversubscriptionFragment).updateEnvoyStatusRibbon((owner as EnchargeOversubscriptionFragment).requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView), data as Boolean)
            }

        }
    }
}
