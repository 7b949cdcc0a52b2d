/*
 * Routes LiveData emissions for the summary screen by an integer code chosen at construction.
 * Codes 0 and 2 drive one progress dialog held in Utility.progresDialog: a non-null string shows
 * the dialog if needed and updates its message, and null dismisses it and clears the reference.
 * Code 1 makes the toolbar's Share text visible and loads the named PDF into the fragment's
 * PDFView. The fragment argument is typed Any but is cast to EnvoySummaryFragment in every branch,
 * so it must be that fragment.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar
import com.github.barteksc.pdfviewer.PDFView

import timber.log.Timber

/**
 * value selects the branch in onChanged, and fragment must be an EnvoySummaryFragment or the first
 * emission fails with ClassCastException.
 */
class EnvoySummaryObserver<T>(
    private val value: Int,
    private val fragment: Any
) : Observer<T> {
    /**
     * Every branch casts data to String?, so T must be a String type for the casts to succeed.
     */
    override fun onChanged(data: T) {
        // Only codes 0, 1 and 2 are handled; any other code throws NullPointerException on its
        // first emission.
        when (value) {
            0 -> {
                // A non-null message means loading is in progress and is shown as dialog text;
                // null means loading ended.
                val message: String? = data as String?
                val activity = (fragment as EnvoySummaryFragment).activity
                when {
                    message != null -> {
                        // A new Dialog is built only when none is held or the held one is hidden,
                        // so repeated messages reuse a showing dialog and only change its text.
                        // With a null activity no Dialog is created, and the following calls act
                        // on the old hidden one or do nothing.
                        if (Utility.progresDialog?.isShowing == false || Utility.progresDialog == null) {
                            activity?.let { Utility.progresDialog = Dialog(it) }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                // If show throws, for example because the activity window is gone,
                                // the error is printed and the text update below still runs.
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Runs for every non-null message, including when the dialog was already
                        // showing.
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                            ?.let { messageView ->
                                messageView.text = message
                            }
                    }
                    else -> {
                        try {
                            // Dismiss can throw IllegalArgumentException when the dialog's window
                            // is already detached; that is ignored.
                            Utility.progresDialog?.apply { if (isShowing) dismiss() }
                        } catch (ignored: IllegalArgumentException) {
                        } finally {
                            // Clearing the shared reference makes the next message build a fresh
                            // Dialog.
                            Utility.progresDialog = null
                        }
                    }
                }
            }
            /**
             * Handle receive of file name:
             * Then show the share button and load the pdf file
             */
            1 -> {
                // A null file name is ignored, so Share stays as it was and no PDF is loaded.
                val reportFileName = data as String?
                reportFileName?.let {
                    /**
                     * Find toolbar from fragment root view
                     */
                    val toolbar =
                        (fragment as EnvoySummaryFragment).requireView()
                            .findViewById<EnToolbar>(R.id.tbEnvoySummary)
                    // tvOne is the Share action whose label and click handler are set in
                    // onViewCreated; it is shown only once a report file is known.
                    val tvOne = toolbar.findViewById<TextView>(R.id.tvOne)
                    tvOne.visibility = View.VISIBLE

                    /**
                     * Resolve pdf file from received report file name &
                     * assign it to mFile
                     */

                    fragment.mFile =
                        FileUtils.getExternalFile(
                            fragment.requireContext(),
                            "reports",
                            "$it.pdf"
                        )

                    /**
                     * Load pdf file in PDFView
                     */
                    fragment.requireView().findViewById<PDFView>(R.id.pdfView)
                        .fromFile(fragment.mFile)
                        .spacing(10).load()
                }
            }
            /**
             * Handle receive of progress text received on summary report generation
             */
            2 -> {
                // Progress text from report generation; null ends the progress display.
                val text = data as String?
                val message = "Report Generation Progress update..$text"
                // The line is logged even for null text, giving "Report Generation Progress
                // update..null".
                Timber.i(message)
                when {
                    text != null -> when {
                        // Exact equality with the localized incomplete-report warning is required;
                        // this text closes the dialog and appears as a toast instead of dialog
                        // text.
                        text == (fragment as EnvoySummaryFragment).getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again) -> {
                            fragment.activity
                            try {
                                Utility.progresDialog?.apply {
                                    if (isShowing) dismiss()
                                }
                            } catch (e: IllegalArgumentException) {
                            } finally {
                                Utility.progresDialog = null
                            }
                            // The fragment may be detached by now, so the toast is skipped when
                            // context is null.
                            val context: Context? = fragment.context

                            if (context != null) {
                                try {
                                    if (!TextUtils.isEmpty(text))
                                        Toast.makeText(context, text, Toast.LENGTH_LONG)
                                            .show()
                                } catch (ignored: Throwable) {
                                    ignored.printStackTrace()
                                }
                            }
                        }
                        else -> {
                            val activity = fragment.activity
                            // Same reuse rule as code 0: a new dialog only when none is held or
                            // the held one is hidden.
                            if (Utility.progresDialog?.isShowing == false || Utility.progresDialog == null) {
                                activity?.let { Utility.progresDialog = Dialog(it) }
                                Utility.progresDialog?.setCancelable(false)
                                Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                                try {
                                    Utility.progresDialog?.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // The progress text replaces the dialog message on each emission.
                            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                                ?.let { messageView ->
                                    messageView.text = text
                                }

                        }
                    }
                    else -> {
                        (fragment as EnvoySummaryFragment).activity
                        try {
                            // Null progress closes the dialog; an IllegalArgumentException from a
                            // detached window is ignored.
                            Utility.progresDialog?.apply { if (isShowing) dismiss() }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            // Cleared so the next progress text creates a new dialog.
                            Utility.progresDialog = null
                        }
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
