package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.PermitDetails
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
    BottomOptionsSheet.BottomOptionsSelected {
    var currentCountry: String? = null
    var currentZalleRio: String? = null
    var currentZalleRioUnique: String? = null
    var currentState: String? = null
    var enSystem: EnSystem? = null
    var showingInstallationDetails = false
    var solarAndStorageDifferent = false
    var solarSelected = false
    var storageSelected = false
    var customerType = "Customer"
    var ownerType = ""

    /**
     * Locale.ENGLISH keeps digits and format stable whatever the device locale is.
     * SimpleDateFormat is not thread-safe, so these should only be used on one thread.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    companion object {
        // showGridPopup is stored under "SHOW_GRID_POPUP" and the system under "systemData";
        // readers of the arguments must use the same keys.
        fun newInstance(system: EnSystem, showGridPopup: Boolean = false): EditSystemDetailsFragment {
            val fragment = EditSystemDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("systemData", system)
            bundle.putBoolean("SHOW_GRID_POPUP", showGridPopup)
            fragment.arguments = bundle
            return fragment
        }
    }


    private fun updateUI(enSystem: EnSystem) {
        this.enSystem = enSystem
        // This IO job starts before the fields below are filled, and the one at the end starts
        // after. Neither is awaited, so they may run alongside this main-thread work.
        CoroutineScope(Dispatchers.IO).launch { updateUI1(enSystem) }
        enSystem.also { it ->
            ownerType = when (it.systemType) {
                Constants.OwnerType.RESIDENTIAL.name.lowercase(Locale.getDefault()) -> getString(R.string.residential)
                Constants.OwnerType.COMMERCIAL.name.lowercase(Locale.getDefault()) -> getString(R.string.commercial)
                Constants.OwnerType.OTHER.name.lowercase(Locale.getDefault()) -> getString(R.string.other)
                else -> ownerType
            }

            // A commercial system with IQ8D microinverters keeps its owner type fixed
            if (ownerType == getString(R.string.commercial)) {
                // Null inverters or a null part number count as no IQ8D, so the owner type stays
                // editable.
                val hasMicroInverter = this.enSystem?.inverters?.any { inverter ->
                    inverter.partNumber?.let { partNumber ->
                        val matcher = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                            .matcher(partNumber)
                        val type = Constants.microinvertersTypes[
                            if (matcher.find()) matcher.group(0) else null
                        ] ?: "~~UNKNOWN"
                        type == "IQ8D"
                    } ?: false
                } ?: false
                if (hasMicroInverter) {
                    requireView().findViewById<TextInputLayout>(R.id.tilOwnerType).isEnabled =
                        false
                    requireView().findViewById<CustomEditText>(R.id.etOwnerType)
                        .setCompoundDrawables(null, null, null, null)
                }
            }
            updateOwnerTypeTextView()
            requireView().findViewById<AppCompatEditText>(R.id.etSysName).setText(it.systemName)
            requireView().findViewById<AppCompatEditText>(R.id.etInstRefId).setText(it.reference)
            requireView().findViewById<EditText>(R.id.etStreetAdd1).setText(it.address?.street1)
            requireView().findViewById<EditText>(R.id.etStreetAdd2).setText(it.address?.street2)
            requireView().findViewById<EditText>(R.id.etCity).setText(it.address?.city)
            requireView().findViewById<CustomEditText>(R.id.etCountry).setText(currentCountry)
            // The state field is hidden whenever no state is known, so countries without states
            // show no empty input.
            if (!currentState.isNullOrEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.tilState).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomEditText>(R.id.etState).setText(currentState)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.tilState).visibility = View.GONE
            }
            requireView().findViewById<EditText>(R.id.etZipCode)
                .setText(it.address?.postalCode)
            // The display name and the unique profile id are kept separately from the system for
            // later grid-profile selection.
            currentZalleRio = it.requestedProfileName
            currentZalleRioUnique = it.requestedProfile

            // For a lease, the main contact fields hold the host and the party fields hold the
            // owner. Otherwise the main fields hold the owner and the party fields are left as
            // they are.
            if (it.isLease) {
                customerType = "Third Party"
                requireView().findViewById<EditText>(R.id.etFirstName)
                    .setText(it.host?.firstName)
                requireView().findViewById<EditText>(R.id.etLastName)
                    .setText(it.host?.lastName)
                requireView().findViewById<EditText>(R.id.etEmail)
                    .setText(it.host?.email?.trim())
                requireView().findViewById<EditText>(R.id.etMobile).setText(it.host?.phone)
                requireView().findViewById<EditText>(R.id.etPartyEmail)
                    .setText(it.owner?.email?.trim())
                requireView().findViewById<EditText>(R.id.etPartyFirstName)
                    .setText(it.owner?.firstName)
                requireView().findViewById<EditText>(R.id.etPartyLastName)
                    .setText(it.owner?.lastName)
                // Lease systems make the third-party fields mandatory; non-lease systems clear
                // that requirement.
                setMandatoryField(true)
            } else {
                customerType = "Customer"
                requireView().findViewById<EditText>(R.id.etFirstName)
                    .setText(it.owner?.firstName)
                requireView().findViewById<EditText>(R.id.etLastName)
                    .setText(it.owner?.lastName)
                requireView().findViewById<EditText>(R.id.etEmail)
                    .setText(it.owner?.email?.trim())
                requireView().findViewById<EditText>(R.id.etMobile).setText(it.owner?.phone)
                setMandatoryField(false)
            }
            requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa).isChecked = it.isLease
            it.permitDetails?.also { permitDetails ->
                solarSelected =
                    SystemUtils.checkIfInstallationDetailsEmpty(permitDetails.solarDetails).not()
                storageSelected =
                    SystemUtils.checkIfInstallationDetailsEmpty(permitDetails.storageDetails).not()
                requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isChecked =
                    solarSelected
                requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isChecked =
                    storageSelected
                // When only one type is selected, its checkbox is disabled so at least one
                // installation type always stays checked.
                if (solarSelected && !storageSelected) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isEnabled = false
                }
                if (storageSelected && !solarSelected) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isEnabled = false
                }
                // The installation section opens only when some permit details exist. With no
                // permitDetails at all, none of the checkboxes or sections are touched.
                if (solarSelected || storageSelected) {
                    showingInstallationDetails = true
                    requireView().findViewById<ConstraintLayout>(R.id.clInstallationTypeDetails).visibility =
                        View.VISIBLE
                    val config = ITKAppConfig.createInstance(requireActivity())
                    // When the config cannot be created, details are treated as mandatory.
                    val isInstallationDetailsMandatory =
                        config?.isPermitDetailsMandatory ?: true
                    Timber.i(
                        "Is Installation Details Mandatory? %s",
                        isInstallationDetailsMandatory
                    )
                    // Optional details get an arrow icon on the header; mandatory ones show no
                    // icon.
                    if (isInstallationDetailsMandatory.not()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_arrow_up,
                                0
                            )
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
                if (solarSelected && storageSelected) {
                    // True only when both detail sets exist and compareSolarStorage reports a
                    // mismatch. A missing storage config is compared as an empty
                    // PermitDetailsConfig, and a missing solar config gives false.
                    solarAndStorageDifferent =
                        it.permitDetails?.solarDetails?.let { solarConfig ->
                            SystemUtils.compareSolarStorage(
                                solarConfig,
                                enSystem.permitDetails?.storageDetails
                                    ?: PermitDetails.PermitDetailsConfig()
                            ).not()
                        } ?: false
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbSolarStorage).isChecked =
                        solarAndStorageDifferent
                }
                // Separate solar fields appear only when both types are selected and differ; when
                // they match, or only one type is selected, a single storage section shows the
                // values instead.
                val solarDetailsConfig = if (solarSelected && solarAndStorageDifferent) {
                    it.permitDetails?.solarDetails
                } else null
                // When solar is selected but not different from storage, the storage section shows
                // the solar details. So a solar-only system still fills the storage layout, and a
                // matching pair is shown once.
                val storageDetailsConfig = if (solarSelected && !solarAndStorageDifferent) {
                    it.permitDetails?.solarDetails
                } else if (storageSelected) {
                    it.permitDetails?.storageDetails
                } else null
                solarDetailsConfig?.also { solarConfig ->
                    requireView().findViewById<View>(R.id.layoutSolarDetails).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.layoutSolarDetails)
                        .findViewById<CustomEditText>(R.id.etContractSignedDate).setText(
                            (solarConfig.contractSignedDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutSolarDetails)
                        .findViewById<AppCompatEditText>(R.id.etPermitAHJ)
                        .setText(solarConfig.permitAHJ)
                    requireView().findViewById<View>(R.id.layoutSolarDetails)
                        .findViewById<CustomEditText>(R.id.etPermitSubmissionDate).setText(
                            (solarConfig.permitSubmissionDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutSolarDetails)
                        .findViewById<CustomEditText>(R.id.etPermitCompleteDate).setText(
                            (solarConfig.permitCompleteDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutSolarDetails)
                        .findViewById<CustomEditText>(R.id.etHardwareInstallationDate).setText(
                            (solarConfig.hardwareInstallationDate?.times(1000))?.let { time ->
                                dateTimeFormat.format(time)
                            } ?: ""
                        )
                }
                storageDetailsConfig?.also { storageConfig ->
                    requireView().findViewById<View>(R.id.layoutStorageDetails).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etContractSignedDate).setText(
                            (storageConfig.contractSignedDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<AppCompatEditText>(R.id.etPermitAHJ)
                        .setText(storageConfig.permitAHJ)
                    requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etPermitSubmissionDate).setText(
                            (storageConfig.permitSubmissionDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etPermitCompleteDate).setText(
                            (storageConfig.permitCompleteDate?.times(1000))?.let { time ->
                                dateFormat.format(time)
                            } ?: ""
                        )
                    requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etHardwareInstallationDate).setText(
                            (storageConfig.hardwareInstallationDate?.times(1000))?.let { time ->
                                dateTimeFormat.format(time)
                            } ?: ""
                        )
                }
            }
        }
        CoroutineScope(Dispatchers.IO).launch { updateUI2(enSystem) }
    }
}
