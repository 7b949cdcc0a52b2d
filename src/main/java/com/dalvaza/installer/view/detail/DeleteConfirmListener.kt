/*
 * Confirmation-dialog handlers for deleting an Encharge, Solrovo or Torrilia device, where a
 * constructor int picks delete (0) or cancel (1) and both log analytics with the passed bundle.
 * For Encharge and Solrovo, a delete while the phone is connected to the envoy shows the shared
 * Utility.progresDialog and asks the view model to delete through the envoy. Otherwise they delete
 * locally, and only before stage 3. Torrilia always calls deleteDevices for one serial number.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber
import com.dalvaza.installer.model.data.DeviceType

class DeleteConfirmListener(
    private val position :Int,
    private val fragment: DeleteClickListener,
    private val bundle: Bundle
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The action comes from the position fixed at construction, not from the which argument.
        when(position) {
            0 -> { //delete envoy
                Timber.i("Delete Ensemble device selected")
                AnalyticsUtil.getInstance()
                    .logEvent(fragment.fragment.context, "deleting_encharge_selected", bundle)
                // A null view model or LiveData value counts as not connected.
                val status: Boolean = fragment.fragment.ensembleViewModel?.isPhoneEnvoyConnected?.value ?: false
                if (status) {
                    val activity = fragment.fragment.activity
                    val message = fragment.fragment.getString(R.string.loading)
                    // Utility.progresDialog is a shared static dialog. A new one is built only
                    // when none is showing, so an already visible one is reused and just gets new
                    // text.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        activity?.let {
                            // With a null activity no dialog is built, and the calls below act on
                            // whatever Utility.progresDialog already holds.
                            Utility.progresDialog = Dialog(activity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        // show() can throw if the activity window is no longer valid; the error is
                        // printed and the delete request still goes out.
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
                    // StatusObserver position 0 dismisses and clears this shared dialog when a
                    // null status message arrives.
                    fragment.fragment.ensembleViewModel?.deleteEnsembleDeviceFromEnvoy(
                        fragment.fragment.ensembleDevice,
                        fragment.fragment.system
                    )
                } else {
                    val requiredStage = 3
                    // Parses as (stage ?: 0) < 3: stage 2 or a null system deletes locally, while
                    // stage 3 or higher does nothing.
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

class SolrovoDeleteConfirmListener(private val mode: Int, private val owner: DeleteButtonListener, private val bundle: Bundle) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                Timber.i("Delete Ensemble device selected")
                AnalyticsUtil.getInstance().logEvent(owner.fragment.context, "deleting_solrovo_selected", bundle)
                // Same flow as the Encharge listener, reached through DeleteButtonListener; ==
                // true treats a null view model or value as disconnected.
                if (owner.fragment.ensembleViewModel?.isPhoneEnvoyConnected?.value == true) {
                    val message = owner.fragment.getString(R.string.loading)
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
                    // Offline delete is allowed only before stage 3; a null system counts as stage
                    // 0.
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

// kind 0: delete confirmed, kind 1: delete cancelled
class TorriliaDeleteConfirmListener(private val kind: Int, private val owner: TorriliaDetailFragment, private val bundle: Bundle?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any kind other than 0 or 1 throws NullPointerException.
        when (kind) {
    0 -> {
        Timber.i("Delete qrelays selected")
        AnalyticsUtil.getInstance().logEvent(owner.context, "Deleting q relays selected", bundle)
        val sysId: Long = owner.system.systemId
        // Deletes by system id and Q_RELAY type with a one-element serial list. There is no
        // connectivity or stage check and no progress dialog here.
        owner.viewModel?.deleteDevices(sysId, DeviceType.Q_RELAY.value, arrayListOf(owner.torriLia.serialNumber))
    }
    1 -> AnalyticsUtil.getInstance().logEvent(owner.context, "Deleting q relays cancelled", bundle)
    else -> throw NullPointerException()
}
    }
}
