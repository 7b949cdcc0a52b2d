package unnamed

import android.widget.CompoundButton
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

/**
 * The solar (index 0) and storage (index 1) boxes of the installation type: each records the
 * choice and shows the date fields that apply. When installation details are mandatory, the last
 * ticked box cannot be cleared.
 */
class CheckedChangeListener(
    private val index: Int,
    private val fragment: EditSystemDetailsFragment,
    private val isInstallationDetailsMandatory: Boolean
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val otherSelected = if (index == 0) fragment.storageSelected else fragment.solarSelected
        if (!isChecked && isInstallationDetailsMandatory && !otherSelected) {
            buttonView.isChecked = true
            return
        }
        if (index == 0) fragment.solarSelected = isChecked else fragment.storageSelected = isChecked
        fragment.updateDateDetailsLayoutVisibility(fragment)
    }
}
