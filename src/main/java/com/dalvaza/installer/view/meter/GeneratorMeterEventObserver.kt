/*
 * Relays view model LiveData events to the set-up activity, with one instance per event source and
 * the source chosen by mode. Error messages open an error dialog, loading values show, update or
 * close a progress dialog kept in Utility, and generator status results show a toast. In the
 * message and status modes, only String values act. Nothing happens while the activity reference
 * is null.
 */
package com.dalvaza.installer.view.meter

import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment

/**
 * Any mode other than the companion constants makes onChanged do nothing.
 */
class GeneratorMeterEventObserver(private var mode: Int, private val mActivity: GeneratorMeterConfigActivity?) : Observer<Any?> {

    override fun onChanged(it: Any?) {
        if (mActivity != null) {
            when(mode)
            {
                MESSAGE ->{
                    if(it is String)
                    {
                        // Each error also logs the set-up error event with state "disabled", plus
                        // the selected phase through setUpEvent.
                        mActivity.setUpEvent("set_up_generator_meter_error", "disabled")
                        // A new dialog is built for each message, with the message itself as the
                        // description and a single negative button.
                        val failureScreen = ErrorDialogFragment().apply {
                            mTitle =
                                mActivity.getString(R.string.envoy_error)
                            mDescription = it
                            mNegativeButton =
                                mActivity.getString(R.string.okay)
                        }
                        failureScreen.show(mActivity.getSupportFragmentManager(),"")
                    }

                }
                LOADING -> {
                    if(it is String) {
                        // A dialog that is already showing is reused, so successive loading
                        // strings only change its text. Otherwise a new non-cancelable dialog is
                        // built and shown, and any error from showing it is printed.
                        if (Utility.progresDialog?.isShowing != true) {
                            Utility.progresDialog = Dialog(mActivity)
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val tvMessage = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                        tvMessage?.text = it
                    } else {
                        // Any value that is not a String, null included, ends loading: the dialog
                        // is dismissed if showing, an IllegalArgumentException is ignored, and the
                        // shared reference is always cleared so the next loading string builds a
                        // fresh dialog.
                        try {
                            if (Utility.progresDialog?.isShowing == true)
                                Utility.progresDialog?.dismiss()
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                }
                GENERATOR_STATUS_REQUEST ->{
                    if(it is String)
                    {
                        // Only the exact string "success" counts as the generator turning on.
                        val message = if(it == "success")
                            mActivity.getString(R.string.generator_is_turned_on)
                        else
                            mActivity.getString(R.string.failed_to_turn_on_generator)
                        try {
                            if (!TextUtils.isEmpty(message)) Toast.makeText(
                                mActivity,
                                message,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        } catch (ignored: Throwable) {
                            ignored.printStackTrace()
                        }
                    }
                }
            }
        }
    }
    /**
     * Mode values that pick which event this observer handles.
     */
    companion object{
        const val LOADING = 0
        const val MESSAGE = 1
        const val GENERATOR_STATUS_REQUEST = 2
    }
}
