package com.dalvaza.installer.view.detail

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Observer for the detail screen, keyed by position: 0 drives the loading indicator from a
 * message, 1 fills the grid profile text. Any other position does nothing.
 */
class StatusObserver(private val position :Int, private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        when(position) {
            0 -> { //loader for deleting
               // A non-null message means loading is in progress and is the text to show. Null
               // means loading is over.
               val message = message as String?
               if(fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isDisabled) {
                   val activity = fragment.activity

                   if (message != null) {

                       // A new dialog is only built when none is on screen, so repeat messages
                       // just update the text of the one already showing.
                       if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                           activity?.let {
                               // With no activity attached, no new dialog is built and the calls
                               // below act on whatever dialog was already held.
                               Utility.progresDialog = Dialog(activity)
                           }
                           Utility.progresDialog?.setCancelable(false)
                           Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                           try {
                               // show() can throw if the window is no longer valid. The failure is
                               // logged so the observer keeps running.
                               Utility.progresDialog?.show()
                           } catch (e: Exception) {
                               e.printStackTrace()
                           }
                       }

                       Utility.progresDialog?.let {
                           val textView = Utility.progresDialog?.findViewById(R.id.tvMessage) as AppCompatTextView?
                           textView?.text = message
                       }
                   } else {
                       try {
                           if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                               Utility.progresDialog?.dismiss()
                           }
                       } catch (e: IllegalArgumentException) {
                           // Do something smarter with the error
                       } finally {
                           // The shared reference is cleared even if dismiss threw, so the next
                           // message builds a fresh dialog.
                           Utility.progresDialog = null
                       }
                   }
               } else{
                   val pullToRefresh =
                       fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                   // An empty string stops the spinner here, just like null, but it does not
                   // dismiss the dialog.
                   pullToRefresh.isRefreshing = message != null && message.isNotEmpty()

                   // The dialog is dismissed here too, in case it was shown while refresh was
                   // disabled.
                   if (message == null) {
                       val activity = fragment.activity
                       try {
                           if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                               Utility.progresDialog?.dismiss()
                           }
                       } catch (e: IllegalArgumentException) {
                           // Do something smarter with the error
                       } finally {
                           Utility.progresDialog = null
                       }
                   }
               }

            }
            1->{ //update grid Profile status

                val value = message as String?
                val status = fragment.requireView().findViewById<TextView>(R.id.tvZalleRio)
                // A null value shows the "not available" text instead of an empty field.
                status.text = value ?: fragment.getString(R.string.na)
                }
        }
    }
}
