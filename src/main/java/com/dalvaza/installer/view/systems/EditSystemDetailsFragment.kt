package com.dalvaza.installer.view.systems

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SystemsListViewModel
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import unnamed.CheckedChangeListener
import unnamed.DetailsClickListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
	BottomOptionsSheet.BottomOptionsSelected {
    companion object {
		fun newInstance(system: EnSystem, showZalleRioPopup: Boolean = false): EditSystemDetailsFragment {
			val fragment = EditSystemDetailsFragment()
			val args = Bundle()
			args.putParcelable("systemData", system)
			args.putBoolean("SHOW_GRID_POPUP", showZalleRioPopup)
			fragment.arguments = args
			return fragment
		}
    }

    var systemsViewModel: SystemsListViewModel? = null
    var country: String? = null
    var currentState: String? = null
    var currentCountry: String? = null
    var enSystem: EnSystem? = null
    var countriesData: CountriesResponse? = null
    var currentZalleRio: String? = null
    var currentZalleRioUnique: String? = null
    var solarAndStorageDifferent = false
    var solarSelected = false
    var storageSelected = false

	private fun launchZalleRioSelectionPopup(fragment: EditSystemDetailsFragment) {
		if(fragment.activity == null) return
		AnalyticsUtil.getInstance()
			.logEvent(fragment.context, "sys_details_select_grid_tap", null)
		val items = ArrayList<BottomOptionsSheet.OptionItem>()
		// A missing view model or an unloaded profile list gives an empty sheet instead of
		// failing.
		val gridProfiles = fragment.systemsViewModel?.gridProfiles?.value ?: arrayListOf()
		for (zalleRio in gridProfiles) {
			// Profiles without a versioned name are shown with the generic unknown label, but they
			// still carry their id and name.
			items.add(BottomOptionsSheet.OptionItem(zalleRio.get().getProfileNameWithVersion() ?: fragment.getString(
				R.string.unknown), zalleRio.id, zalleRio.name))
		}
		var currentItem: BottomOptionsSheet.OptionItem? = null
		// The current item is only built when a profile name exists, so the sheet starts with no
		// preselection when none was chosen.
		if (fragment.currentZalleRio != null)
			currentItem = BottomOptionsSheet.OptionItem(fragment.currentZalleRio!!,
				fragment.currentZalleRioUnique)

		val bottomSheetFragment =
			BottomOptionsSheet(fragment.getString(R.string.select_grid_profile), items)
		bottomSheetFragment.currentItem = currentItem
		// dialogType 5 and the tag suffix 5 tag this sheet so the selection callback on this
		// fragment can tell it apart from other option sheets.
		bottomSheetFragment.dialogType = 5
		bottomSheetFragment.listener = fragment
		bottomSheetFragment.show(fragment.requireActivity().supportFragmentManager,
			BottomOptionsSheet::class.java.simpleName + " : Requester : "  + 5)
	}

	private fun logEvents(fragment: EditSystemDetailsFragment) {
		val oldEnSystem = SiteDataManager.getInstance().site
		val enSystem = Constants.enSystem
		val events = ArrayList<Pair<String, DalvazaEventParam>>()
		// The reference parameter below is filled from systemName, not from reference, so a change
		// to the reference alone still logs the event but reports the name.
		if (oldEnSystem?.systemName != enSystem?.systemName || oldEnSystem?.reference != enSystem?.reference || oldEnSystem?.systemType != enSystem?.systemType) // Log event if system details added for the first time or if any old system details are updated
			events.add(Pair("system_details_entered",
				DalvazaEventParam(systemName = enSystem?.systemName,
					systemType = enSystem?.systemType?.toLowerCase(),
					systemReference = enSystem?.systemName)))
		if (oldEnSystem?.owner != enSystem?.owner) // Log event if owner details added for the first time or if any old owner details are updated
			events.add(Pair("owner_details_entered", DalvazaEventParam.from(enSystem?.owner)))
		if (oldEnSystem?.requestedProfile != enSystem?.requestedProfile) // Log event if grid profile is selected for the first time or grid profile is updated
			events.add(Pair("grid_profile_selected",
				DalvazaEventParam(zalleRio = enSystem?.requestedProfile)))
		if (oldEnSystem?.address != enSystem?.address) // Log event if address is being added for the first time or if old address is being updated
			events.add(Pair("location_details_entered",
				DalvazaEventParam.from(enSystem?.address)))
		if (oldEnSystem?.permitDetails != enSystem?.permitDetails) { // Log event if permit details for solar or storage or both have changed
			val isSolarInstallationDetailsEmpty = SystemUtils.checkIfInstallationDetailsEmpty(enSystem?.permitDetails?.solarDetails)
			val isStorageInstallationDetailsEmpty = SystemUtils.checkIfInstallationDetailsEmpty(enSystem?.permitDetails?.storageDetails)
			// The label lists the parts whose permit details are empty: both, solar only, storage
			// only, or null when neither is empty.
			val installationDetailsAdded = if (isSolarInstallationDetailsEmpty && isStorageInstallationDetailsEmpty)
				"${fragment.getString(R.string.solar)} and ${fragment.getString(R.string.storage)}"
			else if (isSolarInstallationDetailsEmpty)
				fragment.getString(R.string.solar)
			else if (isStorageInstallationDetailsEmpty)
				fragment.getString(R.string.storage)
			else
				null
			// The event is only logged when at least one part has empty permit details, so a
			// change that leaves both parts filled logs nothing here.
			if (isSolarInstallationDetailsEmpty || isStorageInstallationDetailsEmpty)
				events.add(Pair("installation_details_updated",
					DalvazaEventParam(installationDetailsAdded = installationDetailsAdded,
						permitDetails = enSystem?.permitDetails)))
		}
		// The stored site is only seeded on the first save. Afterwards it is never updated here,
		// so later comparisons are made against that first snapshot.
		if (oldEnSystem == null)
			SiteDataManager.getInstance().site = Constants.enSystem
		// All collected events go out in one call, and the list may be empty when nothing changed.
		DalvazaEventManager.getInstance(fragment.context)?.logEvents(events)
	}

    private fun setAppDefaults(fragment: EditSystemDetailsFragment) {

        fragment.switchCustomerType(false)

        // Set country name to the one selected by the user
        if (TextUtils.isEmpty(fragment.currentCountry))
        {
            var defaultCountry: String? = null
            var defaultState: String? = null
            // The country falls back to the US code when the host is not MainActivity or reports
            // no country.
            defaultCountry = (fragment.activity as? MainActivity)?.country ?: Locale.US.country // US
            defaultState = if (fragment.activity is MainActivity) (fragment.activity as MainActivity).state else null
            val countries = fragment.countriesData?.countries ?: arrayListOf()
            for (country in countries) {
                if (country?.code == defaultCountry) {
                    fragment.currentCountry = country?.name
                    val states = country?.regions
                    // A country with an empty region list hides the state field. A null region
                    // list is handled by the else branch and leaves the field visible.
                    if (country != null && states != null && states.isEmpty()) {
                        fragment.requireView().findViewById<TextInputLayout>(R.id.tilState).visibility = View.GONE
                    } else {
                        // When the activity supplies a state that matches no region by name,
                        // currentState stays unset and the state field is shown empty.
                        if (defaultState != null) {
                            for (state in country?.regions ?: arrayListOf()) {
                                if (defaultState == state?.name) {
                                    fragment.currentState = state?.name
                                }
                            }
                        } else {
                            // With no state supplied, the first region becomes the default, or
                            // null if there are none.
                            fragment.currentState = country?.regions?.getOrNull(0)?.name
                        }
                        fragment.requireView().findViewById<TextInputLayout>(R.id.tilState).visibility =
                            View.VISIBLE
                    }
                    // Only the first country whose code matches is used.
                    break
                }
            }
        }

        fragment.updateOwnerTypeTextView()


        // Set Country data
        if (!TextUtils.isEmpty(fragment.currentCountry)) {
            fragment.requireView().findViewById<CustomEditText>(R.id.etCountry).setText(fragment.currentCountry)
        }
        if (!TextUtils.isEmpty(fragment.currentState)) {
            fragment.requireView().findViewById<CustomEditText>(R.id.etState).setText(fragment.currentState)
        }
    }

    private fun setInstallationDetailsListeners(fragment: EditSystemDetailsFragment) {
        val appConfig = ITKAppConfig.createInstance(fragment.requireActivity())
        // A missing app config is treated as mandatory, the stricter choice.
        val isInstallationDetailsMandatory = appConfig?.isPermitDetailsMandatory ?: true
        Timber.i("Is Installation Details Mandatory? %s", isInstallationDetailsMandatory)
        if (isInstallationDetailsMandatory)
            // When details are mandatory, the header's drawables are cleared and it gets no click
            // listener, so the section cannot be toggled.
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead).setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                0,
                0)
        else
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHead).setOnClickListener(
                DetailsClickListener(6, fragment))
        // Solar
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<CustomEditText>(R.id.etContractSignedDate)
            .setOnClickListener(DetailsClickListener(7, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<CustomEditText>(R.id.etPermitSubmissionDate)
            .setOnClickListener(DetailsClickListener(8, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<CustomEditText>(R.id.etPermitCompleteDate)
            .setOnClickListener(DetailsClickListener(9, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<CustomEditText>(R.id.etHardwareInstallationDate)
            .setOnClickListener(DetailsClickListener(10, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<AppCompatImageView>(R.id.ivContractSignedDateHelp)
            .setOnClickListener(DetailsClickListener(11, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<AppCompatImageView>(R.id.ivHardwareInstallationHelp)
            .setOnClickListener(DetailsClickListener(12, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
            .findViewById<AppCompatImageView>(R.id.ivPermitApprovalHelp)
            .setOnClickListener(DetailsClickListener(13, fragment))

        // Storage
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<CustomEditText>(R.id.etContractSignedDate)
            .setOnClickListener(DetailsClickListener(14, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<CustomEditText>(R.id.etPermitSubmissionDate)
            .setOnClickListener(DetailsClickListener(0, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<CustomEditText>(R.id.etPermitCompleteDate)
            .setOnClickListener(DetailsClickListener(1, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<CustomEditText>(R.id.etHardwareInstallationDate)
            .setOnClickListener(DetailsClickListener(2, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<AppCompatImageView>(R.id.ivContractSignedDateHelp)
            .setOnClickListener(DetailsClickListener(3, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<AppCompatImageView>(R.id.ivHardwareInstallationHelp)
            .setOnClickListener(DetailsClickListener(4, fragment))
        fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
            .findViewById<AppCompatImageView>(R.id.ivPermitApprovalHelp)
            .setOnClickListener(DetailsClickListener(5, fragment))
        // The solar box uses code 0 and the storage box uses code 1. Both are told whether details
        // are mandatory.
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar)
            .setOnCheckedChangeListener(CheckedChangeListener(0, fragment,
                isInstallationDetailsMandatory))
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage)
            .setOnCheckedChangeListener(CheckedChangeListener(1, fragment,
                isInstallationDetailsMandatory))
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbSolarStorage)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked:Boolean ->
                fragment.solarAndStorageDifferent = !isChecked
                // Checking forces both solar and storage on before disabling them, so the user
                // cannot end up with a combined system that has one of the two unticked.
                // Unchecking leaves both ticked but enabled again.
                if (isChecked) {
                    fragment.requireView().findViewById<CheckBox>(R.id.cbSolar).isChecked = true
                    fragment.requireView().findViewById<CheckBox>(R.id.cbStorage).isChecked = true
                }
                fragment.requireView().findViewById<CheckBox>(R.id.cbSolar).isEnabled = !isChecked
                fragment.requireView().findViewById<CheckBox>(R.id.cbStorage).isEnabled = !isChecked
            }
    }

    /**
     * Show info dialog with permit details.
     *
     * @param text Text to be shown
     */
    private fun showInfoInstallationDetails(fragment: EditSystemDetailsFragment, text: String) {
        Utility.showCenteredDialog(fragment.activity,
            text,
            { },
            null,
            null,
            fragment.getString(R.string.ok),
            null,
            true)
    }

    /**
     * Method to show time picker dialog
     *
     * @param textView EditText at which result will be set
     * @param date     Default date of the EditText
     */
    private fun showTimePicker(fragment: EditSystemDetailsFragment, textView: CustomEditText, date: Date?) {
        // Get Current Time
        var c = Calendar.getInstance()
        // The picker opens at the current time unless a date is given. The date itself comes from
        // c, so with no date the result is today's date.
        var mHour = c[Calendar.HOUR_OF_DAY]
        var mMinute = c[Calendar.MINUTE]
        if (date != null) {
            c = Calendar.getInstance()
            c.time = date
            mHour = c[Calendar.HOUR_OF_DAY]
            mMinute = c[Calendar.MINUTE]
        }
        val timePickerListener =
            TimePickerDialog.OnTimeSetListener { _: TimePicker?, selectedHour: Int, selectedMinute: Int ->
                val time = String.format(Locale.ENGLISH, "%02d:%02d", selectedHour, selectedMinute)
                c[Calendar.HOUR_OF_DAY] = selectedHour
                c[Calendar.MINUTE] = selectedMinute

                // The pattern quotes "at" but not the time, so the digits and colon are read as
                // pattern characters. "09:05" puts out the zero-padded hour (9 gives 09), the day
                // of month for "05", with the colon passed through, rather than the typed text.
                textView.setMessage(null, SimpleDateFormat("MMM dd, yyyy 'at' " + time + "",
                    Locale.US).format(c.time))
                textView.setText(SimpleDateFormat("MMM dd, yyyy 'at' " + time + "",
                    Locale.US).format(c.time))
            }
        val timePickerDialog = TimePickerDialog(fragment.requireActivity(),
            timePickerListener,
            mHour,
            mMinute,
            false)
        timePickerDialog.show()
    }

    private fun updateDateDetailsLayoutVisibility(fragment: EditSystemDetailsFragment) {
        if (fragment.solarSelected && fragment.storageSelected) {
            if (fragment.solarAndStorageDifferent) {
                fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
            } else {
                // With both selected and solarAndStorageDifferent false, one shared set of dates
                // applies, so only the storage layout stays visible and the solar layout is
                // hidden.
                fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
            }
        } else if (!fragment.solarSelected && !fragment.storageSelected) {
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
            // Exactly one of solar or storage is selected, yet the storage layout is the one shown
            // in both cases, so the date fields a user fills in here are always the storage ones.
            fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
        }
    }
}
