/*
 * Decides what happens after a micro type is picked for a powerline (PLC) scan from the Envoy
 * details screen. Nothing happens unless the phone is connected to the Envoy. Each type then
 * either opens a firmware upgrade dialog or alert, or calls the fragment's
 * uploadZalleRioAndStartPLC. The upgrade button replaces the current screen with SelroBexFragment
 * at the micro update step, and each micro family passes its own OTA flag.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import android.content.DialogInterface

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MicrosFirmwareUpdateMsgListener
import com.dalvaza.installer.utils.PLCScanEnvoyTypeListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment

/**
 * All constructor values are fixed when the handler is built. A later change in firmware state is
 * not seen by this instance, and skipZalleRioUpload is passed unchanged to every upload call.
 */
internal class PLCScanEnvoyTypeHandler(
        private val fragment: EnvoyDetailsFragment,
        private val isFirmwareUpgradeRequiredForIQ8: Boolean,
        private val context: Context,
        private val skipZalleRioUpload: Boolean,
        private val isFirmwareUpgradeRequiredForIQ8P: Boolean,
    ) : PLCScanEnvoyTypeListener {
        override fun PLCScanEnvoyTypeSelected(microType: String) {
            // Only an explicit true continues. A null view model, a null LiveData value or false
            // returns silently, with no dialog and no scan.
            if (fragment.viewModel?.isPhoneEnvoyConnected?.value != true) return
            // Each branch compares against the fragment's string resources, so microType must
            // match that exact text. Any other value falls to the else branch and starts the
            // upload directly.
            when (microType) {
                fragment.getString(R.string.micro_type_iq8) -> {
                    // IQ8 and Model M IQ8 both read the IQ8 upgrade flag. When it is false, the
                    // scan starts with no dialog.
                    if (isFirmwareUpgradeRequiredForIQ8) {
                        DialogUtils.showMicroPLCScanEnvoyUpgradeDialog(
                            context,
                            microType,
                            object : MicrosFirmwareUpdateMsgListener {
                                // If the host activity is not a MainActivity, the click does
                                // nothing. Otherwise the current screen is replaced and kept on
                                // the back stack, and no upload or scan starts from here.
                                override fun onUpgradeClicked() {
                                    (fragment.activity as? MainActivity)?.addFragment(
                                        SelroBexFragment.newInstance(
                                            fragment.viewModel?.systemData?.value as EnSystem?,
                                            navigateToUpdateMicros = true,
                                            navigationListener = fragment.fragmentNavigationListener,
                                            checkOTAStatus = true,
                                        ),
                                        addToBackstack = true,
                                        replaceCurrent = true,
                                    )
                                }
                            },
                        )
                    } else {
                        fragment.uploadZalleRioAndStartPLC(context, skipZalleRioUpload)
                    }
                }

                fragment.getString(R.string.micro_type_modelm_iq8) -> {
                    if (isFirmwareUpgradeRequiredForIQ8) {
                        DialogUtils.showMicroPLCScanEnvoyUpgradeDialog(
                            context,
                            microType,
                            object : MicrosFirmwareUpdateMsgListener {
                                // This differs from the IQ8 upgrade path only by also passing
                                // isMIQ8OTAStarted = true.
                                override fun onUpgradeClicked() {
                                    (fragment.activity as? MainActivity)?.addFragment(
                                        SelroBexFragment.newInstance(
                                            fragment.viewModel?.systemData?.value as EnSystem?,
                                            navigateToUpdateMicros = true,
                                            navigationListener = fragment.fragmentNavigationListener,
                                            isMIQ8OTAStarted = true,
                                            checkOTAStatus = true,
                                        ),
                                        addToBackstack = true,
                                        replaceCurrent = true,
                                    )
                                }
                            },
                        )
                    } else {
                        fragment.uploadZalleRioAndStartPLC(context, skipZalleRioUpload)
                    }
                }

                // IQ8D and the three-phase IQ8P and IQ8H types never read an upgrade flag. They
                // always show an alert, and the upload starts only when the alert invokes its
                // click listener.
                fragment.getString(R.string.micro_type_iq8d), fragment.getString(R.string.micro_type_iq8p_3p), fragment.getString(
                    R.string.micro_type_iq8h_3p,
                ),
                ->
                    DialogUtils.showIQ8DMicroPLCScanAlert(
                        fragment.requireContext(),
                        DialogInterface.OnClickListener { dialog, which ->
                            uploadZalleRioOnConfirm(dialog, which)
                        },
                    )

                fragment.getString(R.string.micro_type_iq8p),
                fragment.getString(R.string.micro_type_iq8x),
                fragment.getString(R.string.micro_type_iq8mc), fragment.getString(
                    R.string.micro_type_iq8ac,
                ), fragment.getString(
                    R.string.micro_type_iq8hc,
                ),
                fragment.getString(R.string.micro_type_iq8plus),
                -> {
                    // These six types read the IQ8P flag rather than the IQ8 one.
                    if (isFirmwareUpgradeRequiredForIQ8P) {
                        DialogUtils.showMicroPLCScanEnvoyUpgradeDialog(
                            context,
                            microType,
                            object : MicrosFirmwareUpdateMsgListener {
                                // This passes isIQ8POTAStarted = true in place of the Model M
                                // flag.
                                override fun onUpgradeClicked() {
                                    (fragment.activity as? MainActivity)?.addFragment(
                                        SelroBexFragment.newInstance(
                                            fragment.viewModel?.systemData?.value as EnSystem?,
                                            navigateToUpdateMicros = true,
                                            navigationListener = fragment.fragmentNavigationListener,
                                            isIQ8POTAStarted = true,
                                            checkOTAStatus = true,
                                        ),
                                        addToBackstack = true,
                                        replaceCurrent = true,
                                    )
                                }
                            },
                        )
                    } else {
                        fragment.uploadZalleRioAndStartPLC(context, skipZalleRioUpload)
                    }
                }

                else -> {
                    // Types not listed above skip every upgrade check.
                    fragment.uploadZalleRioAndStartPLC(context, skipZalleRioUpload)
                }
            }
        }

        /**
         * Adapts the alert's click callback to the same upload-and-scan call used by the direct
         * branches, with the same context and skip flag.
         */
        private fun uploadZalleRioOnConfirm(
            dialog: DialogInterface,
            which: Int,
        ) {
            fragment.uploadZalleRioAndStartPLC(context, skipZalleRioUpload)
        }
    }
