/*
 * Turns the view model's ensemble-compatibility results into UI steps for the add-serial-numbers
 * screen. Because observe suspends, it must be launched from a coroutine. A result with text is
 * shown as an error dialog. A result without text continues the add along the path chosen by
 * device type.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.DialogUtils

internal class EnsembleIncompatibleObserver(
    private val fragment: AddDeviceSerialNumbersFragment
) {
    // region Observers
//  ---------------------------------------------------------------------------------------------
//                                      OBSERVERS
//  ---------------------------------------------------------------------------------------------
    internal suspend fun observe() {
        // Collection starts each time the view lifecycle reaches STARTED and is cancelled when it
        // drops below. The call stays suspended until that lifecycle is destroyed, so a restart
        // re-collects the flow.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        fragment.viewModel.ensembleDeviceCompatible.collect {
            if (null != it.uiText) {
                // No dialog appears while the fragment has no context.
                fragment.context?.let { context ->
                    DialogUtils.showErrorDialog(
                        null,
                        it.uiText.string(context),
                        fragment.context?.getString(R.string.ok),
                        null,
                        1, null, null,
                        fragment.childFragmentManager,
                        fragment.activity
                    )
                }
            } else {
                // Solrovo devices need a grid profile check before being added; all other types go
                // back and check whether the serial already exists.
                when (fragment.type) {
                    DeviceType.SOLROVO -> {
                        // For SOLROVO the grid-profile check runs in the view model, and action
                        // and checkIfExists are left untouched.
                        fragment.viewModel.checkIfSolrovoHasEnsembleOneGridProfilesAndAddSolrovo()
                    }
                    else -> {
                        // The action is set before checkIfExists runs, so that check already sees
                        // RETURN.
                        fragment.action = AddDeviceSerialNumbersFragment.ACTION.RETURN

                        fragment.checkIfExists()
                    }
                }
            }
        }
    }
    }


    // endregion
}
