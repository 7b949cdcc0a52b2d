/*
 * Reacts to a string-or-null value by one of four behaviours picked by kind, always acting on a
 * SystemStatusFragment. Kinds 0 and 1 show indefinite snackbars. Kind 2 shows or dismisses a
 * progress dialog. Kind 3 picks between that dialog, a DeviceAndArrayFragment loading flag and the
 * pull-to-refresh indicator. The dialog lives in the shared Utility.progresDialog field. Each
 * branch either reuses it while it is showing or, on a null value, dismisses it and sets the field
 * to null, so the next show builds a fresh Dialog. Any kind other than 0 to 3 throws
 * NullPointerException.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.google.android.material.snackbar.Snackbar

/**
 * target is cast to SystemStatusFragment in every branch, so passing another type fails with
 * ClassCastException on the first change.
 */
internal class SystemStatusMessageObserver constructor(private val kind: Int, private val target: Any) : Observer<Any?> {
    /**
     * In every branch the value is read as a String or null, despite the parameter name.
     */
    override fun onChanged(password: Any?) {
        when (kind) {
            // Kind 0 anchors the snackbar on the status list. It calls requireView, which throws
            // if the fragment has no view, and a null message becomes empty text. The OK action
            // has an empty body and only dismisses the snackbar.
            0 -> (target as SystemStatusFragment).apply {
                Snackbar.make(
                    requireView().findViewById<RecyclerView>(R.id.rv_status_list),
                    (password as String?).orEmpty(),
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(
                    getString(R.string.ok),
                    { }
                ).apply {
                    // Lets long messages wrap to up to five lines instead of the snackbar's
                    // shorter default.
                    this.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).maxLines = 5
                }.show()
            }

            // Kind 1 uses the API error string when the value is null. Unlike kind 0, it skips
            // silently when the fragment has no view.
            1 -> (target as SystemStatusFragment).apply {
                val message = password as String?
                val errorMsg = message
                    ?: getString(R.string.send_system_access_to_owner_details_api_error)
                view?.let { view ->
                    Snackbar.make(view, errorMsg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(
                            R.string.ok,
                            { }
                        ).show()
                }
            }

            // In kind 2, a non-null string shows the spinner with that text and null hides it. For
            // example, "Loading" then null shows the dialog, then dismisses it and clears the
            // field.
            2 -> (target as SystemStatusFragment).apply {
                val showSpinner = password as String?
                val fragmentActivity = requireActivity()
                when {
                    showSpinner != null -> {
                        val currentDialog = Utility.progresDialog
                        // A new dialog is built only when none exists or the stored one is hidden,
                        // so repeated messages just replace the text in the same dialog.
                        if (currentDialog == null || !currentDialog.isShowing) {
                            Utility.progresDialog = Dialog(fragmentActivity)
                            // Making the dialog non-cancellable stops the back key from dismissing
                            // the spinner while work is still running.
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // Exceptions from show, such as the activity window no longer being
                            // valid, are logged instead of crashing the observer.
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        //Display message
                        showSpinner?.let {
                            // The text goes into tvMessage from progress_bar_layout. If that view
                            // is not found, the message is simply not shown.
                            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                                ?.let {
                                    it.text = showSpinner
                                }
                        }
                    }
                    else -> {
                        // An IllegalArgumentException from dismiss is swallowed. The finally block
                        // always clears the shared field, even when nothing was showing.
                        try {
                            if (Utility.progresDialog?.isShowing == true)
                                Utility.progresDialog?.dismiss()
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                }
            }

            // Kind 3 branches on whether pull-to-refresh is disabled. If it is, the dialog is used
            // or the loading flag of another fragment is updated. If not, the spinner follows
            // whether system data has already loaded.
            3 -> (target as SystemStatusFragment).apply {
                val showSpinner = password as String?

                val disablePullToRefresh =
                    requireView().findViewById<ReloadFrameLayout>(R.id.layout_pull_to_refresh).isDisabled
                if (disablePullToRefresh) {
                    val parent = (activity as MainActivity)
                    // The dialog is driven only while this fragment is the active fragment of
                    // MainActivity's active tab. The cast to MainActivity throws under any other
                    // host.
                    if (parent.activeTab.fragment.activeFragment == this) {
                        val fragmentActivity = activity
                        when {
                            showSpinner != null -> {
                                val currentDialog = Utility.progresDialog
                                if (currentDialog == null || !currentDialog.isShowing) {
                                    // If the fragment is detached, no new dialog is built. The
                                    // following calls then act on whatever Utility.progresDialog
                                    // already holds, possibly nothing.
                                    fragmentActivity?.let { Utility.progresDialog = Dialog(it) }
                                    Utility.progresDialog?.setCancelable(false)
                                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                                    try {
                                        Utility.progresDialog?.show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                //Display message
                                showSpinner?.let {
                                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                                        ?.let {
                                            it.text = showSpinner
                                        }
                                }
                            }
                            else -> {
                                try {
                                    if (Utility.progresDialog?.isShowing == true)
                                        Utility.progresDialog?.dismiss()
                                } catch (e: IllegalArgumentException) {
                                } finally {
                                    Utility.progresDialog = null
                                }
                            }
                        }
                    } else {
                        val parent = (activity as MainActivity)
                        val currentFragment = parent.activeTab.fragment.activeFragment
                        // When another screen is active and it is a DeviceAndArrayFragment, its
                        // stayLoading flag is flipped on each value and forced to false on null.
                        // For example, false then "Saving" gives true, and then null gives false.
                        if (currentFragment is DeviceAndArrayFragment) {
                            with(currentFragment) {
                                stayLoading = stayLoading.not()
                                if (showSpinner == null) {
                                    stayLoading = false
                                }
                            }
                        }
                    }
                } else {
                    // This meter block runs only while the phone is connected to the Envoy. Its
                    // visible effect is to clear the state of any meter it finds that is not
                    // configured.
                    if (viewModel.isPhoneEnvoyConnected.value == true) {

                        // Takes the first production meter. If that meter is unconfigured, its
                        // state is reset as a side effect of the lookup.
                        val dorveRa =
                            SiteDataManager.getInstance().meter?.find { device ->
                                device.meterMeasurementType == MeterMeasurementType.PRODUCTION
                            }?.also {
                                if (!it.isConfigured()) {
                                    it.clearState()
                                }
                            }

                        if (dorveRa != null && dorveRa.isEnabledAndConfigured) {
                            // The first net or total consumption meter is looked up, and its state
                            // reset if unconfigured, only when the production meter is enabled and
                            // configured.
                            if (
                                SiteDataManager.getInstance().meter?.find { device -> device.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION || device.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION }?.let {
                                    if (!it.isConfigured()) {
                                        it.clearState()
                                    }
                                    it.isEnabledAndConfigured
                                } == true && this@apply.mainPanelUpgradeAvoidanceDialog?.isShowing == true
                            ) {
                            }
                        }
                    }


                    // A null value dismisses the dialog here first, before the system-data check
                    // below.
                    if (showSpinner == null) {
                        activity.let {
                            try {
                                if (Utility.progresDialog?.isShowing == true)
                                    Utility.progresDialog?.dismiss()
                            } catch (e: IllegalArgumentException) {
                            } finally {
                                Utility.progresDialog = null
                            }
                        }
                    }
                    // Before system data exists, progress is shown as a full-screen dialog. Once
                    // data has loaded, only the pull-to-refresh indicator reflects progress.
                    if (viewModel.systemData.value == null) {
                        val fragmentActivity = activity
                        when {
                            showSpinner != null -> {
                                val currentDialog = Utility.progresDialog
                                if (currentDialog == null || !currentDialog.isShowing) {
                                    fragmentActivity?.let { Utility.progresDialog = Dialog(it) }
                                    Utility.progresDialog?.setCancelable(false)
                                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                                    try {
                                        Utility.progresDialog?.show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                //Display message
                                showSpinner?.let {
                                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                                        ?.let {
                                            it.text = showSpinner
                                        }
                                }
                            }
                            else -> {
                                try {
                                    if (Utility.progresDialog?.isShowing == true)
                                        Utility.progresDialog?.dismiss()
                                } catch (e: IllegalArgumentException) {
                                } finally {
                                    Utility.progresDialog = null
                                }
                            }
                        }
                    }
                    else{
                        if (showSpinner == null) {
                            activity.let {
                                try {
                                    if (Utility.progresDialog?.isShowing == true)
                                        Utility.progresDialog?.dismiss()
                                } catch (e: IllegalArgumentException) {
                                } finally {
                                    Utility.progresDialog = null
                                }
                            }
                        }
                        // Only a non-empty string keeps the indicator refreshing. An empty string
                        // stops it but, being non-null, leaves any dialog in place.
                        requireView().findViewById<ReloadFrameLayout>(R.id.layout_pull_to_refresh)
                            .isRefreshing = !showSpinner.isNullOrEmpty()
                    }


                }
            }

            else -> throw NullPointerException()
        }
    }
}
