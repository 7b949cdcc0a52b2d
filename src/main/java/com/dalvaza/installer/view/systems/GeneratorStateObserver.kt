/*
 * Drives a GeneratorDetailsFragment's error dialog, toasts, pull-to-refresh indicator and suspend
 * switch from observed LiveData, with the int kindOb chosen at construction picking the branch
 * that every change runs. Several branches share the static Utility.progresDialog with
 * GeneratorDataObserver: a String value opens or relabels it, and other values close it and set it
 * to null. The mode branch also writes the fragment's generator back into its system and into
 * SiteDataManager's site, then republishes the system through the view model. Each branch casts
 * objClass to GeneratorDetailsFragment, so any other object fails with ClassCastException.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment

import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber
import java.util.Locale

class GeneratorStateObserver<T>(
    val kindOb: Int,
    val objClass: Any
) :
    Observer<T> {
    override fun onChanged(value: T) {
        when (kindOb) {
            // A String value is the failure message; any other value is ignored, so nothing is
            // shown or logged.
            0 -> { // deleteGeneratorError
                if (value is String) {
                    val errorDialogFragment = ErrorDialogFragment()
                    errorDialogFragment.mTitle = (objClass as GeneratorDetailsFragment).getString(R.string.deleting_generator)
                    errorDialogFragment.isCancelable = false
                    errorDialogFragment.mDescription = value
                    errorDialogFragment.mPositiveButton = objClass.getString(R.string.okay)

                    val fm = objClass.activity?.supportFragmentManager
                    try {
                        if (!errorDialogFragment.isAdded) {
                            fm?.let {
                                errorDialogFragment.isCancelable = false
                                errorDialogFragment.show(it, "GeneratorDetailFragment")
                                // Runs the queued show transaction at once. A failure here, such
                                // as committing after the activity saved its state, is only
                                // logged.
                                it.executePendingTransactions()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Timber.e(e.localizedMessage)
                    }
                    // The failure event is logged even when the dialog could not be shown.
                    DalvazaEventManager.getInstance(objClass.context)?.logEvent(
                        "generator_deleted",
                        DalvazaEventParam(
                            result = "failed"
                        )
                    )

                }
            }
            1 -> { // Set progress
                // A String opens or relabels the progress dialog; any other value, null included,
                // closes it.
                if (value is String) {
                    val activity = (objClass as GeneratorDetailsFragment).activity
                    // A dialog is built only when none is showing, so repeated String values just
                    // replace the message text. If activity is null, no new dialog is made: an
                    // existing hidden dialog is reconfigured and shown instead, and nothing
                    // happens when there is none.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
                        activity?.let {
                            Utility.progresDialog = Dialog(it)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    Utility.progresDialog?.apply {
                        val textView = this.findViewById<AppCompatTextView>(R.id.tvMessage)
                        textView?.text = value
                    }
                } else {
                    try {
                        if (Utility.progresDialog?.isShowing == true) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
                // requireView throws if the fragment has no view. With pull-to-refresh disabled,
                // the same rule (a String shows the dialog, any other value closes it) is applied
                // a second time to whatever dialog state the first pass left.
                if ((objClass as GeneratorDetailsFragment).requireView()
                        .findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isDisabled
                ) {
                    val activity = objClass.activity
                    if (value is String) {
                        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
                            activity?.let {
                                Utility.progresDialog = Dialog(it)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        Utility.progresDialog?.apply {
                            val textView = this.findViewById<AppCompatTextView>(R.id.tvMessage)
                            textView?.text = value
                        }
                    } else {
                        try {
                            if (Utility.progresDialog?.isShowing == true) {
                                Utility.progresDialog?.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                } else {
                    // With refresh enabled, the spinner runs only for a non-empty String. For
                    // example, "Loading" turns it on, while "" turns it off yet leaves the dialog
                    // opened above in place.
                    objClass.requireView()
                        .findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isRefreshing =
                        value is String && (value as String).isNotEmpty()
                    // Repeats the non-String close. Because the first pass already set the dialog
                    // to null, the isShowing check fails and only the null assignment runs.
                    if (value !is String) {
                        try {
                            if (Utility.progresDialog?.isShowing == true) {
                                Utility.progresDialog?.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                }
            }
            // Passes the value to initUi; a null or non-String value fails the cast and throws.
            2 -> {
                (objClass as GeneratorDetailsFragment).initUi(value as String)
            }
            3 -> {// show toast
                val context = (objClass as GeneratorDetailsFragment).context

                try {
                    context?.let {
                        // Only a non-empty String shows a toast. With no context attached nothing
                        // happens, and any Throwable from the toast is printed, not rethrown.
                        if (value is String && !TextUtils.isEmpty(value)) {
                            Toast.makeText(it, value, Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            4 -> { // updateGeneratorMode
                // Matches value.toString() exactly against the lowercased auto, on and off strings
                // under the default locale. Auto and on clear isSuspended and uncheck the switch,
                // off sets isSuspended and checks it, and any other text only unchecks the switch
                // without touching the generator. The switch is enabled in every case.
                if (value.toString() == (objClass as GeneratorDetailsFragment).getString(R.string.auto).lowercase(Locale.getDefault())) {
                    // callApi is held false while the switch is changed from code and set back to
                    // true once those changes are done.
                    objClass.callApi = false
                    objClass.generator?.apply {
                        isSuspended = false
                    }

                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = true
                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isChecked = false
                    objClass.callApi = true
                } else if (value.toString() == objClass.getString(R.string.on).lowercase(Locale.getDefault())) {
                    objClass.callApi = false
                    objClass.generator?.apply {
                        isSuspended = false
                    }

                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = true
                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isChecked = false
                    objClass.callApi = true
                } else if (value.toString() == objClass.getString(R.string.off).lowercase(Locale.getDefault())) {
                    objClass.callApi = false
                    objClass.generator?.apply {
                        isSuspended = true
                    }

                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = true
                    objClass.callApi = false
                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isChecked = true
                    objClass.callApi = true
                } else {
                    objClass.callApi = false
                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = true
                    objClass.requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isChecked = false
                    objClass.callApi = true
                }

                // Copies the edited generator into the system and the site, then republishes the
                // system so systemData observers see the new mode. This runs after every branch,
                // including the unmatched one.
                objClass.system?.generators =
                    objClass.generator
                //  Save In Site
                SiteDataManager.getInstance().site?.generators =
                    objClass?.generator
                //  Save In system

                objClass.system?.let {
                    objClass.generatorViewModel?.repo?.systemData?.value = it
                }
            }
            5 -> { // error: lock suspend switch and show message
                // null re-enables the switch. Any other value disables it, and a non-empty String
                // is also shown as a toast, so a non-String error disables the switch silently.
                if (value == null) {
                    (objClass as GeneratorDetailsFragment).requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = true
                } else {
                    (objClass as GeneratorDetailsFragment).requireView()
                        .findViewById<SwitchCompat>(R.id.switchSuspendGenerator).isEnabled = false
                    val context = objClass.context
                    try {
                        context?.let {
                            if (value is String && !TextUtils.isEmpty(value)) {
                                Toast.makeText(it, value, Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
