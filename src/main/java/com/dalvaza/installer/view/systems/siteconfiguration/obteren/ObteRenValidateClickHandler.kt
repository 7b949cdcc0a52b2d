/*
 * Handles the validate action for one row of the fragment's data list. If the row's status equals
 * the localized open text, it first reports that contact as closed. For load shedding, it shows a
 * confirmation dialog that cannot be cancelled, and only a "yes" reports the contact open and runs
 * validation. For any other shedding type, it validates at once and may refresh the meters. The
 * shown dialog is stored on the fragment.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.utils.logging.ActivationLogUtils

class ObteRenValidateClickHandler(private val fragment: ObteRenValidationFragment) :
    DryConfigClickHandler {

    override fun validateClickListener(
        position: Int, isValidate: Boolean, isUnlocked: Boolean?,
        isRevalidateClicked: Boolean
    ) {
        val  sheddingType = fragment.data[position].sheddingType

        val obteRenData =  fragment.data[position]
        // The status is compared with the localized resource string, so it matches only when the
        // stored text uses the same wording as the current locale's "open" string.
        if (obteRenData.status == fragment.activity?.getString(R.string.open)) {
            fragment.sendStatusToEnvoy(obteRenData.name, fragment.activity?.getString(R.string.closed))
        }
        if(sheddingType == SheddingType.LOAD) {
            val loadSheddingConfirmationDialog =
                AlertDialog.Builder(fragment.requireActivity())
                    .setMessage(fragment.activity?.getString(R.string.load_shedding_confirmation))
                    .setPositiveButton(
                        fragment.activity?.getString(R.string.yes)
                    ) { di, which ->
                        handleLoadSheddingConfirm(
                            fragment,
                            position,
                            obteRenData,
                            isRevalidateClicked,
                            di,
                            which
                        )
                    }
                    .setNegativeButton(
                        fragment.activity?.getString(R.string.cancel),
                        ::dismissDialog
                    )
                    .setCancelable(false)
            ActivationLogUtils.logInfoPopupEvent(
                fragment.context,
                message = fragment.activity?.getString(R.string.load_shedding_confirmation)
            )
             // The reference returned by show() is kept on the fragment so the fragment can reach
             // the dialog while it is on screen.
             fragment.loadSheddingDialog= loadSheddingConfirmationDialog.show()



        } else {
            fragment.performValidation(position, isRevalidateClicked)
            // Meters are fetched unless shouldSkipMetersCheck is exactly true, so a false, missing
            // or null flag still triggers getMeters; a null view model makes the whole call a
            // no-op.
            if(fragment.obteRenViewModel?.areMetersEnabled?.value?.shouldSkipMetersCheck != true) {
                fragment.obteRenViewModel?.getMeters(isRefresh = false, showLoader = true, shouldGetReading = true)
            }
        }
    }


    private fun dismissDialog(di: DialogInterface, which: Int) {
        di.dismiss()
    }


    /**
     * The isValidate parameter receives the caller's isRevalidateClicked, so performValidation
     * gets the same flag here as on the non-load path.
     */
    private fun handleLoadSheddingConfirm(
        fragment: ObteRenValidationFragment,
        position: Int,
        obteRenData: ObteRenConfigData,
        isValidate: Boolean,
        di: DialogInterface,
        which: Int
    ) {
        di.dismiss()
        // The third argument is true only when the row's operation mode is BATTERY; the name is
        // read again from fragment.data at the same position.
        fragment.sendStatusToEnvoy(
            fragment.data[position].name,
            fragment.activity?.getString(R.string.open),
            obteRenData.operationMode ==
                    ObteRenOperationMode.BATTERY
        )
        fragment.performValidation(position, isValidate)
    }
}
