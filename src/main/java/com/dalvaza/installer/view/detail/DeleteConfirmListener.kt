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
 * Handles the delete confirmation: position 0 is the positive button and position 1 is cancel. The
 * bundle carries the serial number for analytics.
 */
class DeleteConfirmListener(
    private val position :Int,
    private val fragment: DeleteClickListener,
    private val bundle: Bundle
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(position) {
            0 -> { //delete envoy
                Timber.i("Delete Ensemble device selected")
                AnalyticsUtil.getInstance()
                    .logEvent(fragment.fragment.context, "deleting_encharge_selected", bundle)
                // A null view model or an unset value counts as not connected.
                val status: Boolean = fragment.fragment.ensembleViewModel?.isPhoneEnvoyConnected?.value ?: false
                if (status) {
                    val activity = fragment.fragment.activity
                    val message = fragment.fragment.getString(R.string.loading)
                    // This builds the same shared progress dialog as StatusObserver, reusing one
                    // that is already showing.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        activity?.let {
                            Utility.progresDialog = Dialog(activity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    message?.let {
                        Utility.progresDialog?.let {
                            val textView =
                                Utility.progresDialog?.findViewById(R.id.tvMessage) as AppCompatTextView?
                            textView?.text = message
                        }
                    }
                    // When connected, the device is removed through the envoy. The loading dialog
                    // stays up until the status observer gets a null message.
                    fragment.fragment.ensembleViewModel?.deleteEnsembleDeviceFromEnvoy(
                        fragment.fragment.ensembleDevice,
                        fragment.fragment.system
                    )
                } else {
                    val requiredStage = 3
                    // Offline delete only removes the local record, and only for systems whose
                    // stage is below 3. A null stage counts as 0, so it is allowed.
                    if (fragment.fragment.system?.stage?: 0 < requiredStage) {
                        fragment.fragment.ensembleViewModel?.deleteEnsembleDeviceFromLocal(
                            fragment.fragment.ensembleDevice,
                            fragment.fragment.system
                        )
                    }
                }
            }
            1 ->{ //cancel
                AnalyticsUtil.getInstance().logEvent(fragment.fragment.context,"deleting  Encharge_cancelled", bundle)
            }

        }
    }
}
