/*
 * Reacts to LiveData values for AddDeviceSerialNumbersFragment, with idx choosing the behaviour,
 * and ignores any value that is not a Boolean. With idx 0, a Boolean of either value marks the
 * save as finished. The system status screen is refreshed, and then the fragment opens the array
 * builder or goes back once or twice, depending on the action stored by the click listeners. Any
 * other idx treats the Boolean as a loading flag and shows or hides a progress dialog kept in the
 * shared Utility.progresDialog field.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.Dialog
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity

internal class AddDeviceSerialNumbersObserver<T>(private val idx: Int,
                                                 private val outer: Any) : Observer<T> {

    override fun onChanged(t: T) {
        when (idx) {
            0 -> {
                when(t) {
                    is Boolean -> {
                                outer as AddDeviceSerialNumbersFragment
                                // The refresh is skipped when there is no system, no systemId, or
                                // the activity is not a MainActivity.
                                outer.system?.systemId?.let { systemId ->
                                    (outer.activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                                }
                                if (outer.action === AddDeviceSerialNumbersFragment.ACTION.PROCEED_TO_ARRAY) {
                                    outer.startArrayBuilderActivity()
                                } else {
                                    // When removePreviousFragment is set, a second back press pops
                                    // one more screen.
                                    if (outer.removePreviousFragment) {
                                        outer.activity?.onBackPressed()
                                    }
                                    outer.activity?.onBackPressed()
                                }
                                // This runs after navigation on both branches, and only for
                                // SOLROVO.
                                if (outer.type == DeviceType.SOLROVO)
                                    SiteDataManager.getInstance().showManualOverrideInstructions = true

                        }
                }
            }
            else -> {
                when (t) {
                    is Boolean -> {
                        outer as AddDeviceSerialNumbersFragment
                        val activity = outer.activity
                        if(t){
                            val pb = Utility.progresDialog
                            // A dialog that is already showing is kept, so repeated true values do
                            // not stack dialogs.
                            if(pb == null || !pb.isShowing){
                                if (activity != null) {
                                    // Without an activity, no new dialog is made: a stale dialog
                                    // that is not showing is shown again, and if the field is null
                                    // the calls below do nothing.
                                    Utility.progresDialog = Dialog(activity)
                                }
                                Utility.progresDialog?.setCancelable(false)
                                Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)

                                // Showing can throw when the activity's window is no longer valid;
                                // the error is printed and ignored.
                                try {
                                    Utility.progresDialog?.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }else{
                            // An IllegalArgumentException from dismiss is swallowed, and finally
                            // clears the field either way, so the next true value builds a fresh
                            // dialog.
                            try {
                                val dialog = Utility.progresDialog
                                if (dialog?.isShowing == true) {
                                    dialog.dismiss()
                                }
                            } catch (e: IllegalArgumentException) {
                            } finally {
                                Utility.progresDialog = null
                            }
                        }
                    }
                }
            }
        }
    }
}
