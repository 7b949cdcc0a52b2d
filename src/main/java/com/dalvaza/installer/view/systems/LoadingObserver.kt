/*
 * Turns a nullable String loading message into UI state on the validation screen, where a
 * non-empty message means loading and null or empty means done. The fragment argument is cast to
 * ObteRenValidationFragment on each change, so passing any other object throws. Any observerType
 * other than 0 or 1 does nothing. Type 1 reuses one dialog held in
 * Utility.batteryModeProgressDialog across calls.
 */
package com.dalvaza.installer.view.systems

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

// Type 0 only drives the pull-to-refresh indicator; type 1 also shows or hides the progress dialog.
class LoadingObserver<T>(private val observerType: Int, private val fragment: Any) : Observer<T> {
    override fun onChanged(it: T) {
        // The value is cast, so this observer only works on LiveData that carries strings.
        val message = it as String?
        when (observerType) {
            0 -> {
                (fragment as ObteRenValidationFragment).requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    .isRefreshing = !message.isNullOrEmpty()
            }

            1 -> {
                val activity = (fragment as ObteRenValidationFragment).requireActivity()
                if (!message.isNullOrEmpty()) {
                    // A new dialog is built only when none is showing, so repeated messages reuse
                    // the open one.
                    if (Utility.batteryModeProgressDialog?.isShowing != true) {
                        if (activity != null) {
                            Utility.batteryModeProgressDialog = Dialog(activity)
                        }
                        Utility.batteryModeProgressDialog?.setCancelable(false)
                        Utility.batteryModeProgressDialog?.setContentView(R.layout.progress_bar_layout)
                        // If show throws, the stack trace is printed and the text update and
                        // refresh flag below still run.
                        try {
                            Utility.batteryModeProgressDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The text is set on every non-empty message, so a later message replaces the
                    // earlier one in the open dialog.
                    Utility.batteryModeProgressDialog?.findViewById<AppCompatTextView?>(R.id.tvMessage)
                        ?.setText(message)
                } else {
                    Utility.dismissProgressDialog(activity)
                }
                fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    .isRefreshing = !message.isNullOrEmpty()
            }
        }
    }
}
