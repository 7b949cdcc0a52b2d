package com.dalvaza.installer.view.support

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.CustomEditText

/**
 * The index selects the behaviour: 0 is the loading message (String?), 1 the old serial and 2 the
 * new serial. Target must be an EnvoyReplacementFragment; any other index throws.
 */
class EnvoyReplacementObserver<T>(private val index: Int, private val target: Any) :
    Observer<T> {

    override fun onChanged(t: T) {
        when (index) {
            0 -> {
                val envoyReplacementFragment = target as EnvoyReplacementFragment

                val activity = envoyReplacementFragment.activity

                // A non-null message means loading is in progress and null means it has finished.
                // The same dialog is reused, and only its text is updated while it is showing.
                val message = t as String?

                // If a loading message is present then show loading dialog.
                // Else dismiss existing loading dialog.
                message?.also {

                    // Show dialog only if its not visible.
                    if (Utility.progresDialog?.isShowing != true) {

                        // When there is no activity, no new dialog is created, and the calls below
                        // act on any earlier dialog or do nothing.
                        activity?.also { Utility.progresDialog = Dialog(it) }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)

                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Runs on every non-null message, so a new message updates the text of a
                    // dialog that is already showing.
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                        ?.setText(message)
                } ?: run {
                    try {
                        if (Utility.progresDialog?.isShowing == true)
                            Utility.progresDialog?.dismiss()
                    } catch (e: java.lang.IllegalArgumentException) {
                        // Dialog is no longer attached, nothing to dismiss.
                    } finally {
                        // The reference is always cleared, even if dismissing failed, so the next
                        // loading message builds a new dialog for the current activity.
                        Utility.progresDialog = null
                    }
                }
            }
            1 -> {

                // Getting oldSerialNumber.
                val oldSerialNumber = t as String?

                (target as EnvoyReplacementFragment).apply {

                    // Update serial number String.
                    requireView().findViewById<View>(R.id.oldEnvoy).findViewById<CustomEditText>(
                        R.id.etSerialNumber
                    ).setText(oldSerialNumber ?: "")

                    // Update serial number to textview description.
                    requireView().findViewById<TextView>(
                        R.id.tvOldSerialNumber
                    ).setText(oldSerialNumber)

                    // Based on serial number availbality.
                    // Show or hide the envoy replacement information layout.
                    showReplaceInfoLayout()

                    // Enable clear button if serial number is not empty.
                    requireView().findViewById<View>(R.id.oldEnvoy).findViewById<ImageView>(
                        R.id.ivClear
                    ).visibility =
                        // Switch visibilty of Clear button based on
                        // existance of Serial Number String.
                        if (TextUtils.isEmpty(
                                requireView().findViewById<View>(R.id.oldEnvoy)
                                    .findViewById<CustomEditText>(R.id.etSerialNumber)
                                    .text.toString()
                            )
                        ) View.GONE else View.VISIBLE
                }
            }
            2 -> {

                // Getting new Serial number string.
                val newSerialNumber = t as String?

                (target as EnvoyReplacementFragment).apply {

                    // Update serial number String.
                    requireView().findViewById<View>(R.id.newEnvoy).findViewById<CustomEditText>(
                        R.id.etSerialNumber
                    ).setText(newSerialNumber ?: "")

                    // Update serial number to textview description.
                    requireView().findViewById<TextView>(
                        R.id.tvNewSerialNumber
                    ).setText(newSerialNumber)

                    // Based on serial number availbality.
                    // Show or hide the envoy replacement information layout.
                    showReplaceInfoLayout()

                    // Enable clear button if serial number is not empty.
                    requireView().findViewById<View>(R.id.newEnvoy).findViewById<ImageView>(
                        R.id.ivClear
                    ).visibility =
                        // Switch visibilty of Clear button based on
                        // existance of Serial Number String.
                        if (TextUtils.isEmpty(
                                requireView().findViewById<View>(R.id.newEnvoy)
                                    .findViewById<CustomEditText>(R.id.etSerialNumber)
                                    .text.toString()
                            )
                        ) View.GONE else View.VISIBLE
                }
            }

            else -> throw NullPointerException()
        }
    }
}
