package unnamed

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

/**
 * Clicks in the installation-details part of the system details form. index 6 opens or closes the
 * section; the date fields (solar 7 to 10, storage 14 and 0 to 2) open a date picker, followed by a
 * time picker for the hardware installation dates (10, 2); the help icons (solar 11 to 13, storage 3
 * to 5) explain their field.
 */
class DetailsClickListener(private val index: Int, private val fragment: EditSystemDetailsFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            6 -> {
                fragment.showingInstallationDetails = !fragment.showingInstallationDetails
                fragment.requireView().findViewById<View>(R.id.clInstallationTypeDetails).visibility =
                    if (fragment.showingInstallationDetails) View.VISIBLE else View.GONE
            }
            7, 8, 9, 10, 14, 0, 1, 2 -> (v as CustomEditText).let {
                fragment.showDatePicker(it, it.text?.toString(), index == 10 || index == 2, false)
            }
            11, 3 -> fragment.showInfoInstallationDetails(fragment, fragment.getString(R.string.contract_signed_date_help))
            12, 4 -> fragment.showInfoInstallationDetails(fragment, fragment.getString(R.string.hardware_installation_date_help))
            else -> fragment.showInfoInstallationDetails(fragment, fragment.getString(R.string.permit_approval_date_help))
        }
    }
}
