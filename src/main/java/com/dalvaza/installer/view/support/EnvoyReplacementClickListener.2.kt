package com.dalvaza.installer.view.support

import android.os.Bundle
import android.view.View

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.CustomEditText

/**
 * The index picks the action and target must be an EnvoyReplacementFragment; any other index
 * throws.
 */
class EnvoyReplacementClickListener(private val index: Int, private val target: Any) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (target as EnvoyReplacementFragment).apply {

                    // The type must be set before the launch so that onActivityResult routes the
                    // result to the old field.
                    serialNumberType = EnvoyReplacementFragment.Envoy.OLD

                    startSerialNumberActivity(0, "")
                }
            }
            1 -> {
                (target as EnvoyReplacementFragment).apply {

                    serialNumberType = EnvoyReplacementFragment.Envoy.NEW

                    startSerialNumberActivity(0, "")
                }
            }
            // Input type 1 is used when scanning, and the current text is passed so the serial
            // number screen starts from it.
            2 -> {
                (target as EnvoyReplacementFragment).apply {

                    serialNumberType = EnvoyReplacementFragment.Envoy.OLD

                    // Pass the current serial number along.
                    startSerialNumberActivity(
                        1, requireView().findViewById<View>(R.id.oldEnvoy)
                            .findViewById<CustomEditText>(R.id.etSerialNumber)
                            .text.toString()
                    )
                }
            }
            3 -> {

                (target as EnvoyReplacementFragment).apply {
                    // Passing null empties the field, and the observer then hides the clear button
                    // and info layout.
                    viewModel.setOldSerialNumber(null)
                }

            }
            4 -> {
                (target as EnvoyReplacementFragment).apply {

                    serialNumberType = EnvoyReplacementFragment.Envoy.NEW

                    // Pass the current serial number along.
                    startSerialNumberActivity(
                        1, requireView().findViewById<View>(R.id.newEnvoy)
                            .findViewById<CustomEditText>(R.id.etSerialNumber)
                            .text.toString()
                    )
                }
            }
            5 -> {

                (target as EnvoyReplacementFragment).apply {
                    viewModel.setNewSerialNumber(null)
                }
            }
            6 -> {
                (target as EnvoyReplacementFragment).apply {
                    // Also logs an analytics event with an empty bundle.
                    viewModel.submitEnvoyEnvoyReplacementRequest()

                    this.logEvent(
                        "replace_submit_button_clicked",
                        Bundle()
                    )
                }
            }

            else -> throw NullPointerException()
        }
    }
}
