/*
 * Turns Boolean LiveData updates from the PV oversubscription screen into UI reactions. The
 * constructor's kind picks the branch, and the fragment passed as owner supplies the view, the
 * system and the shared view model. The DALVAZA_APPS kind shows or hides the envoy status ribbon.
 * The ENVOY_STATUS kind stops the screen, with a blocking alert, when the saved settings already
 * have PV oversubscription enabled.
 */
package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PcsSettingData

class EnvoyRibbonObserver<T>(private val kind: Int, private val owner: PVOversubscriptionFragment) :
    Observer<T> {

    /**
     * The value is cast to Boolean in both branches, so the observer must only be attached to
     * Boolean LiveData or the cast throws.
     */
    override fun onChanged(test: T) {
        when (kind) {
            DALVAZA_APPS -> {
                val isPhoneEnvoyConnected: Boolean = test as Boolean
                val ribbonView = owner.requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView)
                // The ribbon is shown only when the system has at least one envoy. A null system
                // or a null envoy list counts as 0, which gives GONE.
                ribbonView.visibility = if ((owner.system?.envoys?.size ?: 0) > 0) {
                    owner.updateEnvoyStatusRibbon(ribbonView, isPhoneEnvoyConnected)
                    View.VISIBLE
                } else View.GONE
                owner.updateEnvoyStatusRibbon(ribbonView, isPhoneEnvoyConnected)
            }
            ENVOY_STATUS -> {
                val isEnabled:Boolean = test as Boolean
                if (isEnabled) {
                    val pcsSettingData = owner.pcsDetailViewModel.pcsSetting.value as PcsSettingData?
                    if (pcsSettingData?.pvOversubscription?.enabled == true) {
                        // Writing false back re-fires this observer, but the isEnabled check
                        // ignores false, so the reset does not loop.
                        owner.pcsDetailViewModel.isPVOversubscriptionEnabled.value = false
                        val alertLayout =
                            LayoutInflater.from(owner.context).inflate(R.layout.layout_alert_mpu_enabled, null)
                        alertLayout.findViewById<AppCompatTextView>(R.id.tvUpdateHeader).text =
                            owner.getString(R.string.pv_oversubscription_is_enabled)

                        AlertDialog.Builder(owner.context).setView(alertLayout)
                            .setPositiveButton(owner.getString(R.string.ok)) { dialog, _ ->
                                dialog.dismiss()
                                // The dialog cannot be cancelled, so OK is the only way out, and
                                // it leaves the screen.
                                owner.activity?.onBackPressed()
                            }
                            .setCancelable(false)
                            .show()
                    }
                }
            }

        }
    }

    companion object {
        const val DALVAZA_APPS = 0
        const val ENVOY_STATUS = 1
    }
}
