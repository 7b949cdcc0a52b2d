package com.dalvaza.installer.view.detail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

/**
 * Mode 0 handles the confirm button and mode 1 handles cancel; the bundle carries the serial
 * number for analytics.
 */
class DeleteConfirmListener(private val mode: Int, private val owner: DeleteButtonListener, private val bundle: Bundle) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                Timber.i("Delete Ensemble device selected")
                AnalyticsUtil.getInstance().logEvent(owner.fragment.context, "deleting_solrovo_selected", bundle)
                // With the phone connected to the Envoy, the delete goes to the device behind a
                // blocking progress dialog; the dialog is set up before the call so it is visible
                // while the request runs.
                if (owner.fragment.ensembleViewModel?.isPhoneEnvoyConnected?.value == true) {
                    val message = owner.fragment.getString(R.string.loading)
                    // The shared dialog is reused if it is already showing, so only its message
                    // changes.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        owner.fragment.activity?.let {
                            Utility.progresDialog = Dialog(it)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                    message?.let { msg ->
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = msg
                    }
                    owner.fragment.ensembleViewModel?.deleteEnsembleDeviceFromEnvoy(owner.fragment.ensembleDevice, owner.fragment.system)
                } else {
                    // Offline, only a local delete is done, and only for stages below 3; a missing
                    // system counts as stage 0, so it is still deleted locally.
                    val stage = owner.fragment.system?.stage ?: 0
                    if (stage < 3) {
                        owner.fragment.ensembleViewModel?.deleteEnsembleDeviceFromLocal(owner.fragment.ensembleDevice, owner.fragment.system)
                    }
                }
            }
            1 -> {
                AnalyticsUtil.getInstance().logEvent(owner.fragment.context, "deleting_solrovo_cancelled", bundle)
            }
        }
    }
}
