package com.dalvaza.installer.view.systems

import android.app.DatePickerDialog
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
    BottomOptionsSheet.BottomOptionsSelected {

    var showingInstallationDetails: Boolean = false
    var solarSelected = false
    var storageSelected = false

    var customerType = "Customer"
    var ownerType = ""

    lateinit var dateFormat: SimpleDateFormat
    lateinit var dateTimeFormat: SimpleDateFormat

    var currentCountry: String? = null

    fun setMandatoryField(isEndCustomer: Boolean) {
        requireView().findViewById<TextInputLayout>(R.id.tilFirstName).hint =
            if (isEndCustomer) getString(R.string.first_name_star) else getString(R.string.first_name)
        requireView().findViewById<TextInputLayout>(R.id.tilLastName).hint =
            if (isEndCustomer) getString(R.string.last_name_star) else getString(R.string.last_name)

        // Third-party contact names are always optional; the customer's own names and email carry
        // the star only for an end customer.
        if (customerType == "Third Party") {
            requireView().findViewById<TextInputLayout>(R.id.tilPartyFirstName).hint =
                getString(R.string.first_name)
            requireView().findViewById<TextInputLayout>(R.id.tilPartyLastName).hint =
                getString(R.string.last_name)
        }

        requireView().findViewById<TextInputLayout>(R.id.tilEmail).hint =
            if (isEndCustomer) getString(R.string.email_star) else getString(R.string.email)
    }

    fun showDatePicker(
        textView: CustomEditText,
        text: String?,
        showTime: Boolean?,
        showFuture: Boolean
    ) {
        var calendar = Calendar.getInstance()
        var curYear = calendar.get(Calendar.YEAR)
        var curMonth = calendar.get(Calendar.MONTH)
        var curDay = calendar.get(Calendar.DAY_OF_MONTH)

        val today = calendar.time
        val minDate = today.time

        // Only a non-empty text that parses yields a date; when parsing fails or the text is
        // empty, the picker opens on today instead.
        var date: Date? =
            if (!text.isNullOrEmpty()) (if (showTime == true) {
                dateTimeFormat.safelyParseDateIfTextPresent(text)
            } else {
                dateFormat.safelyParseDateIfTextPresent(text)
            }).also {
                // Reusing this calendar means the chosen day keeps the parsed value's time of day,
                // which the time picker then receives.
                if (it != null) {
                    calendar = Calendar.getInstance()
                    calendar.time = it
                    curYear = calendar.get(Calendar.YEAR)
                    curMonth = calendar.get(Calendar.MONTH)
                    curDay = calendar.get(Calendar.DAY_OF_MONTH)
                }
            } else null

        DatePickerDialog(requireActivity(), { _, year, month, day ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)

            date = calendar.time

            // With a time wanted, the field is written by showTimePicker rather than here, so
            // dateFormat is used only for date-only fields.
            if (showTime == true) {
                showTimePicker(textView, date)
            } else {
                textView.setText(dateFormat.format(calendar.time))
            }
        }, curYear, curMonth, curDay).apply {
            // Dates after today cannot be picked unless future dates are allowed
            if (!showFuture) {
                // maxDate is the moment the dialog opened, so the current day stays selectable
                // while any later day is blocked.
                datePicker.maxDate = minDate
            }
        }.show()
    }

    fun showError(
        textInputLayout: TextInputLayout,
        editText: AppCompatEditText,
        isToShowError: Boolean
    ): Boolean {
        // Trailing spaces are trimmed, so whitespace-only input counts as empty, while leading
        // spaces alone still count as a value.
        val value = editText.text.toString().trimEnd()

        val showError = value.isEmpty()

        // With no attached context nothing is restyled, but emptiness is still reported.
        context?.let { context ->
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_error_info)

            // The error styling is applied when the field is empty or the caller forces it; the
            // returned value reflects only emptiness, not isToShowError.
            when {
                (!showError && !isToShowError) -> {
                    textInputLayout.error = null
                    textInputLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.selector_login_edit_text)
                    textInputLayout.setHintTextAppearance(R.style.style_normal)

                    editText.setCompoundDrawables(null, null, null, null)
                }
                else -> {
                    textInputLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.shape_edit_text_error)
                    textInputLayout.setHintTextAppearance(R.style.style_error)

                    // Focus moves to each field flagged in turn, so when several are checked the
                    // last one flagged ends up focused.
                    editText.requestFocus()
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                }
            }
        }

        return showError
    }


    override fun showForceCloseAlert(message: String?) {
        // A null result from verifyChanges is taken to mean nothing needs confirming, so the tab's
        // child back stack is popped without showing the alert.
        val backObject = verifyChanges(-1)

        if (backObject == null) {
            ((activity as? MainActivity)?.activeTab?.fragment)?.childFragmentManager?.popBackStack()
        } else super.showForceCloseAlert(message)
    }

    fun switchCustomerType(isShow: Boolean) {
        // Any value other than the two literals falls to the empty branch, so customerType must
        // keep exactly these strings.
        customerType = if (isShow) "Third Party" else "Customer"
        when (customerType) {
            "Third Party" -> {
                requireView().findViewById<TextInputLayout>(R.id.tilPartyEmail).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvHostDetailsHead).visibility =
                    View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetailsHead).text =
                    "${getString(R.string.owner).replace(":", " ")}${getString(R.string.details)}"

                // A third party takes the owner's place as required contact, so the customer
                // fields lose their mandatory marks.
                setMandatoryField(false)
            }
            "Customer" -> {
                requireView().findViewById<TextInputLayout>(R.id.tilPartyEmail).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvHostDetailsHead).visibility =
                    View.GONE

                requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetailsHead).text =
                    "${getString(R.string.owner).replace(":", " ")}${getString(R.string.details)}"

                setMandatoryField(true)
            }
            else -> {
            }
        }
    }


    fun updateInstallationDetailsVisibility() {
        // A missing config counts as mandatory: only an explicit false makes installation details
        // optional.
        val showInstallationDetails =
            ITKAppConfig.createInstance(requireActivity())?.isPermitDetailsMandatory != false

        Timber.i("Is Installation Details Mandatory? %s", showInstallationDetails)

        if (showInstallationDetails) {
            // When neither type is chosen yet, both boxes are ticked so the required details have
            // a section to show.
            if (!solarSelected && !storageSelected) {
                requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isChecked = true
                requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isChecked = true
            }
            showingInstallationDetails = true
            // Each marked hint is set in both the solar and storage layouts, since the two share
            // field ids and are looked up through their parent.
            requireView().findViewById<ConstraintLayout>(R.id.clInstallationTypeDetails).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<TextInputLayout>(R.id.tilContractSignedDate).hint =
                "${getString(R.string.contract_signed_date)}*"
            requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitAHJ).hint =
                "${getString(R.string.permit_ahj)}*"
            requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitSubmissionDate).hint =
                "${getString(R.string.permit_application_date)}*"
            requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitCompleteDate).hint =
                "${getString(R.string.permit_approval_date)}*"
            requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<TextInputLayout>(R.id.tilHardwareInstallationDate).hint =
                "${getString(R.string.hardware_installation_date)}*"
            requireView().findViewById<View>(R.id.layoutStorageDetails)
                .findViewById<TextInputLayout>(R.id.tilContractSignedDate).hint =
                "${getString(R.string.contract_signed_date)}*"
            requireView().findViewById<View>(R.id.layoutStorageDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitAHJ).hint =
                "${getString(R.string.permit_ahj)}*"
            requireView().findViewById<View>(R.id.layoutStorageDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitSubmissionDate).hint =
                "${getString(R.string.permit_application_date)}*"
            requireView().findViewById<View>(R.id.layoutStorageDetails)
                .findViewById<TextInputLayout>(R.id.tilPermitCompleteDate).hint =
                "${getString(R.string.permit_approval_date)}*"
            requireView().findViewById<View>(R.id.layoutStorageDetails)
                .findViewById<TextInputLayout>(R.id.tilHardwareInstallationDate).hint =
                "${getString(R.string.hardware_installation_date)}*"
            requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead).text =
                getString(R.string.installation_details)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead).text =
                getString(R.string.installation_details_optional)
        }

        // Installation details are shown only for residential owners in the United States
        // (or with no country set), unless the site permit feature is gated off
        var isShowInstallation =
            (currentCountry == null || currentCountry.equals("United States"))
                    && ownerType.equals(getString(R.string.residential))

        val abGatedFeatures = PreferencesManager.getInstance(requireActivity())?.abGatedFeatures
        // Only an explicit false from the gated features hides the section; a missing preference,
        // output or flag leaves the country and owner rule in force.
        if (abGatedFeatures?.output?.allowSitePermit == false)
            isShowInstallation = false

        // Hiding the section clears showingInstallationDetails even when the mandatory branch
        // above set it true; it is never set back to true here.
        if (!isShowInstallation) {
            showingInstallationDetails = isShowInstallation
        }
        requireView().findViewById<ConstraintLayout>(R.id.clInstallationDetails).visibility =
            if (isShowInstallation) View.VISIBLE else View.GONE
    }
}
