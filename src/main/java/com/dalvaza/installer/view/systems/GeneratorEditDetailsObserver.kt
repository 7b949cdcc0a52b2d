/*
 * Reacts to values that the generator edit screen observes, with one class serving six data
 * streams picked by an integer at construction. Each branch turns the emitted value into a
 * user-facing result: an error dialog, the shared progress dialog, the scanned serial number
 * field, a saved-offline notice or a toast. Several branches treat a null value as "nothing to
 * show"; the progress branch instead treats null as the signal to close its dialog. The progress
 * dialog lives in Utility.progresDialog and is shared with any other code that uses that field,
 * and analytics events go through DalvazaEventManager.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

/**
 * classType chooses the branch in onChanged (0 to 5); the type parameter T is never used, since
 * values arrive as Any? and are cast inside each branch.
 */
class GeneratorEditDetailsObserver<T>(val classType: Int, val detailsFragment: GeneratorEditDetailsFragment) :
    Observer<Any?> {

    override fun onChanged(t: Any?) {

        when (classType) {
            // A non-null value is taken as the failure message for adding generators, shown in a
            // non-cancelable dialog with an okay button, and a failed generator_details_added
            // event is logged.
            0 -> {
                t?.let {
                    val errorDialogFragment = ErrorDialogFragment()
                    errorDialogFragment.mTitle = detailsFragment.getString(R.string.adding_generators)
                    errorDialogFragment.mDescription = t as String
                    errorDialogFragment.mPositiveButton = detailsFragment.getString(R.string.okay)
                    val fragmentManager = detailsFragment.activity?.supportFragmentManager
                    try {
                        if (!errorDialogFragment.isAdded){
                            fragmentManager?.let { errorDialogFragment.setCancelable(false) }
                            fragmentManager?.let { errorDialogFragment.show(it, "GeneratorDetailFragment") }
                            // executePendingTransactions commits the show at once rather than on a
                            // later frame; any exception from showing is only logged, and the
                            // analytics event below is still sent.
                            fragmentManager?.executePendingTransactions()
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex.localizedMessage)
                    }

                    val dalvazaEventManager = DalvazaEventManager.getInstance(detailsFragment.context)
                    dalvazaEventManager?.logEvent(
                        "generator_details_added",
                        DalvazaEventParam(eventResult="failed"))
                }
            }
            // A non-null String opens or updates the progress dialog with that message, and null
            // closes it.
            1 -> {
                val mActivity = detailsFragment.activity
                t?.let {
                    // A new Dialog is built only when none is showing and the activity is
                    // non-null; otherwise later calls act on whatever dialog the shared field
                    // already holds.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        mActivity?.let {
                            Utility.progresDialog = Dialog(mActivity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (t != null) {
                        // Updating tvMessage runs even when the dialog was already showing, so a
                        // second non-null value only changes the text.
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = t as String?
                    }
                } ?: try {
                    // The let block returns Unit for any non-null value, so this elvis branch runs
                    // only when the value is null.
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog?.dismiss()
                    } else Unit
                } catch (e: IllegalArgumentException) {
                } finally {
                    // The shared field is cleared even when the dismiss call throws
                    // IllegalArgumentException, which is swallowed, so the next non-null value
                    // always builds a new dialog.
                    Utility.progresDialog = null
                }
            }
            // The value is the scanned serial number: null clears the field, and the clear icon is
            // shown only when the resulting text is non-empty.
            2 -> {
                detailsFragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                    .findViewById<CustomEditText>(R.id.et_serial_number).setText(t as String? ?: "")
                detailsFragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                    .findViewById<ImageView>(R.id.iv_clear).visibility =
                    if (TextUtils.isEmpty(
                            detailsFragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                                .findViewById<AppCompatEditText>(R.id.et_serial_number).text.toString()
                        )
                    ) View.GONE else View.VISIBLE

                val dalvazaEventManager = DalvazaEventManager.getInstance(detailsFragment.context)
                // The scanned event is logged for every value, with an empty serial when the value
                // is null.
                dalvazaEventManager?.logEvent(
                    "generator_serial_number_scanned",
                    DalvazaEventParam(generatorSerial = t ?: ""))
            }
            // Shows a server error in a non-cancelable dialog with only a negative okay button,
            // tagged with the fragment's TAG.
            3 -> {
                t?.let {
                    val errorDialogFragment = ErrorDialogFragment()
                    errorDialogFragment.mTitle = detailsFragment.getString(R.string.server_error)
                    errorDialogFragment.mDescription = t as String
                    errorDialogFragment.mNegativeButton = detailsFragment.getString(R.string.okay)
                    val fragmentManager = detailsFragment.activity?.supportFragmentManager
                    try {
                        if(!errorDialogFragment.isAdded){
                            fragmentManager?.let { errorDialogFragment.setCancelable(false) }
                            fragmentManager?.let { errorDialogFragment.show(it, detailsFragment.TAG) }
                            fragmentManager?.executePendingTransactions()
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex.localizedMessage)
                    }
                    Timber.i(
                        detailsFragment.javaClass.simpleName,
                        "Generator Edit details screen error " + t
                    )
                }
            }
            // The system status screen is refreshed on every emission, null included, whenever the
            // host is MainActivity and the fragment's system has an id.
            4 -> {
                val systemId = detailsFragment.system?.systemId
                val activity = detailsFragment.activity
                if (activity is MainActivity) {
                    if (systemId != null) {
                        activity.refreshSystemStatusScreen(systemId)
                    }

                }
                t?.let {
                    // The generator was saved locally; the dialog tells the user it will sync later
                    val title = detailsFragment.getString(R.string.add_device)
                    val description = detailsFragment
                        .getString(R.string.generator_saved_but_there_was_a_connection_error_it_will_be_synchronized_later)
                    val negativeButton = detailsFragment.getString(R.string.okay)
                    detailsFragment.activity?.let {
                        val errorDialogFragment = ErrorDialogFragment()
                        errorDialogFragment.mTitle = title
                        errorDialogFragment.mDescription = description
                        errorDialogFragment.mPositiveButton = null
                        errorDialogFragment.mNegativeButton = negativeButton
                        errorDialogFragment.setCancelable(false)
                        errorDialogFragment.mErrorIcon = R.drawable.ic_success_icon_green
                        errorDialogFragment.positiveClickListener = null
                        // The empty negative listener makes the okay button simply close the
                        // dialog, with no other action.
                        errorDialogFragment.negativeClickListener = ErrorDialogFragment.NegativeClickListener { }
                        errorDialogFragment.type = 1
                        errorDialogFragment.show(
                            it.supportFragmentManager,
                            GeneratorEditDetailsFragment::class.java.simpleName
                        )
                    }
                }
            }
            // Non-empty String values become a long toast, and empty strings show nothing;
            // anything thrown while building the toast is printed and swallowed.
            5 -> {
                t?.let {
                    val context = detailsFragment.context
                    if(context!=null) {
                        try {
                        if(!TextUtils.isEmpty(t as String?) ) {
                            Toast.makeText(
                                context,
                                t as String?,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                        }catch (th : Throwable){
                            th.printStackTrace()
                        }
                    }
                    Timber.i(
                        detailsFragment.javaClass.simpleName,
                        "Details screen AOPi error : " + t as String
                    )

                }
            }
        }
    }
}
