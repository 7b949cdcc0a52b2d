/*
 * Keeps the list of chosen micro devices in step with checkbox toggles and copies the check state
 * onto the option.
 */
package com.dalvaza.installer.utils

import android.view.View
import android.widget.Button
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ChangeMicroData
import kotlin.jvm.internal.Ref

internal class NonEnsembleSelectionListener(
    private var deviceList: ArrayList<ChangeMicroData>,
    private var optionsList: ArrayList<ChangeMicroData>,
    private val dialogView: View, private val selectedEnvoySerialNumber: Ref.ObjectRef<String>
) :
    (Int, Boolean) -> Unit {

    /**
     * Each toggle adds or removes the option, then re-checks the move button: it is enabled only
     * when at least one device is chosen and the shared target serial is non-blank.
     */
    override fun invoke(position: Int, isChecked: Boolean) {
        if (isChecked) {
            deviceList.add(optionsList[position])
        } else {
            deviceList.remove(optionsList[position])
        }
        optionsList[position].isSelected = isChecked
        // A null serial counts as unset, because the null-safe check must equal true.
        dialogView.findViewById<Button>(R.id.tvMoveMicros).isEnabled =
            (deviceList.isNotEmpty()
                    && (selectedEnvoySerialNumber.element?.isNotBlank() == true))
    }
}
