/*
 * Handles taps on several buttons of AddDeviceSerialNumbersFragment, with a fixed index chosen
 * when the listener is built. Indexes 0 and 1, and index 3 for types other than SOLROVO, set the
 * fragment's action and then call checkIfExists. Index 2 shows an info dialog that cannot be
 * cancelled. Index 3 with a SOLROVO type asks the view model's repository for grid profiles
 * instead. outer is typed Any and is cast in each branch, and any other idx does nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.AlertDialog
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.repository.AddDeviceSerialsRepo
import com.dalvaza.installer.utils.IQ7GMicroIdentificationDetailsOkListener
import timber.log.Timber

internal class AddDeviceSerialNumbersClickListener(private val idx: Int, private val outer: Any) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (idx) {
            0 -> {
                // The cast throws ClassCastException if outer is not an
                // AddDeviceSerialNumbersFragment; after it, outer is smart-cast for the rest of
                // the block.
                outer as AddDeviceSerialNumbersFragment
                outer.apply {
                    // The action must be set before checkIfExists, because
                    // AddDeviceSerialNumbersObserver later reads it to choose between
                    // startArrayBuilderActivity and going back.
                    action = AddDeviceSerialNumbersFragment.ACTION.PROCEED_TO_ARRAY
                    checkIfExists()
                }
            }
            1 -> {
                outer as AddDeviceSerialNumbersFragment
                outer.apply {
                    action = AddDeviceSerialNumbersFragment.ACTION.RETURN
                    checkIfExists()
                }
            }
            2 -> {
                outer as AddDeviceSerialNumbersFragment
                outer.apply {
                    try {
                        // Nothing is shown when the fragment has no context, for example once it
                        // is detached.
                        context?.let { dialogContext ->
                            val builder = AlertDialog.Builder(dialogContext)
                            val inflater: LayoutInflater = LayoutInflater.from(dialogContext)
                            val dialogView: View =
                                inflater.inflate(R.layout.dialog_iq7g_info, null)
                            // With setCancelable(false), back presses and outside taps do not
                            // close the dialog; only the OK button does.
                            builder.setView(dialogView).setCancelable(false)
                                .setPositiveButton(
                                    R.string.ok_got_it,
                                    IQ7GMicroIdentificationDetailsOkListener
                                )
                            val dialogImageBrowseSelection = builder.create()
                            dialogImageBrowseSelection?.show()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                }
            }
            3 -> {
                outer as AddDeviceSerialNumbersFragment
                // Only SOLROVO loads grid profiles here; every other type takes the same RETURN
                // path as idx 1.
                if (outer.type === DeviceType.SOLROVO) {
                    outer.apply {
                        // The repository call takes the Application from the view model, not the
                        // fragment's own context.
                        val context: Application = viewModel.getApplication()
                        val deviceRepository: AddDeviceSerialsRepo = viewModel.deviceRepo
                        deviceRepository.getEnsembleOneGridProfiles(context)
                    }
                } else {
                    outer.apply {
                        action = AddDeviceSerialNumbersFragment.ACTION.RETURN
                        checkIfExists()
                    }
                }
            }
        }
    }
}
