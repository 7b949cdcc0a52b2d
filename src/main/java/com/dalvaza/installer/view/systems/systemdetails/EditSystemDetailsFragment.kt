/*
 * Drives the screen where an installer enters or edits a site's name, owner or host, address,
 * owner type, grid profile and permit details, and turns the form back into a JSON site object.
 * updateUI copies an EnSystem into the fields, and generateSystemObject reads them back on top of
 * the stored site or a blank template. verifyChanges compares that result with currentData to
 * decide whether anything changed. The view model's LiveData report loading, errors and save
 * results, and onBottomOptionsSelected receives picks from option sheets for owner type, country,
 * state and grid profile. Shared fields such as currentCountry, currentState, ownerType,
 * solarSelected, storageSelected and solarAndStorageDifferent carry the form's state between these
 * steps, and several setup steps are posted with a half-second delay after the asynchronous
 * loading that onViewCreated starts.
 */
package com.dalvaza.installer.view.systems.systemdetails


import com.dalvaza.installer.view.systems.CountryRegionUpdater
import com.dalvaza.installer.view.systems.SetupFieldsRunnable
import com.dalvaza.installer.view.systems.InitRunnable
import com.dalvaza.installer.view.systems.UpdateUiLambda
import com.dalvaza.installer.view.systems.NoInternetObserver
import com.dalvaza.installer.view.systems.OwnerTypeClickListener
import com.dalvaza.installer.view.systems.SaveClickListener
import com.dalvaza.installer.view.custom.AssociateAccountDialog
import login.LoginLongClickHandler
import kotlin.jvm.internal.Ref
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
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.CustomEditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListViewModel
import com.dalvaza.installer.model.data.Profile
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import unnamed.CheckedChangeListener
import unnamed.DetailsClickListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.core.data.system.PermitDetails
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.AlertDialog
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import java.text.ParseException
import org.json.JSONObject
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.view.home.ITKSharedEvents
import com.dalvaza.installer.view.home.MainActivitySharedViewModel
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.Address
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.SystemListObserver
import com.google.gson.Gson
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import android.app.DatePickerDialog
import androidx.core.content.ContextCompat
import kotlin.coroutines.CoroutineContext


/**
 * Each of these lookups calls findViewById again on every access instead of caching the view.
 * requireView throws IllegalStateException when the fragment has no view, so they may only be read
 * between onCreateView and onDestroyView.
 */
private val Fragment.etOwnerType: CustomEditText get() = requireView().findViewById(R.id.etOwnerType)
private val Fragment.rgCommercial: RadioGroup get() = requireView().findViewById(R.id.rgCommercial)
private val Fragment.rbOp1: RadioButton get() = requireView().findViewById(R.id.rbOp1)
private val Fragment.rbOp2: RadioButton get() = requireView().findViewById(R.id.rbOp2)
private val Fragment.rbOp3: RadioButton get() = requireView().findViewById(R.id.rbOp3)

/**
 * The fragment is its own CoroutineScope, backed by mainScope, so its launch blocks run on the
 * main thread and stop when onDestroy cancels that scope. It is also the listener that receives
 * option-sheet picks through onBottomOptionsSelected.
 */
class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
	BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {
    companion object {
        /**
         * Builds the fragment with its arguments bundle. "systemData" holds the site to edit, or
         * null for a new one. "SHOW_GRID_POPUP" makes onViewCreated scroll to the bottom and open
         * the grid profile sheet 500 ms after the view is created.
         */
        @JvmStatic
        fun newInstance(bean: EnSystem?, showZalleRioPopup: Boolean = false) =
            EditSystemDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("systemData", bean)
                    putBoolean(
                        "SHOW_GRID_POPUP",
                        showZalleRioPopup
                    ) // True || False if the fragment should show the grid profile selection automatically
                }
            }

        /** The save button's long press (developer setting "auto fill"): fills the form with test data. */
        @JvmStatic
        fun onDetailsLongClick(fragment: EditSystemDetailsFragment, view: View): Boolean = fragment.run {
            // Test Data
            val sisterGrid1 = PreferencesManager.getInstance(context)?.nonEnsembleZalleRio
            val zalleRio =
                sisterGrid1?.let {
                    ServerHelper.gson.fromJson(
                        it,
                        GridProfilesResponse.ZalleRio::class.java
                    )
                }
            // The timestamp has minute precision, so each fill gets a different system name unless
            // two fills happen in the same minute.
            val timeStamp: String = SimpleDateFormat(
                "dd-MMMM hh:mm",
                Locale.getDefault()
            ).format(Date(System.currentTimeMillis()))
            // This is the same blank site template that generateSystemObject uses for a new site,
            // so the test site carries every key the save path expects before the fields below are
            // set.
            val systemData = """
{
  "address": {
    "city": "",
    "country": "",
    "latitude": 0,
    "longitude": 0,
    "postal_code": "",
    "state": "",
    "street1": ""
  },
  "batteries": [],
  "battery_arrays": [],
  "envoys": [],
  "expected_acb_count": 0,
  "expected_envoy_count": 0,
  "expected_meter_count": 0,
  "expected_pcu_count": 0,
  "expected_nsr_count": 0,
  "internet_connection": "none",
  "is_lease": false,
  "meters": [],
  "inverters": [],
  "arrays": [],
  "system_name": "",
  "owner": {
    "email": "",
    "first_name": "",
    "last_name": "",
    "phone": ""
  },
  "nsrs": [],
  "reference": "",
  "stage": 1,
  "system_type": "residential"
}
""".trimIndent()
            // Parsing the template gives an EnSystem with empty device lists and stage 1. The
            // lines below overwrite only its name, owner, address and requested profile.
            val enSystem = Gson().fromJson(systemData, EnSystem::class.java)
            enSystem.systemName = "System $timeStamp"
            enSystem.owner = Owner().apply {
                firstName = "Developer"
                lastName = "CodeCraft"
                email = "dev.tester@mail.example"
                phone = "1234567890"
            }
            // Gulf Shores, Alabama
            enSystem.address = Address("", "", 0.0, 0.0, "", "", "", "").apply {
                city = "Gulf Shores"
                street1 = "100 Sample Street"
                state = "Alabama"
                country = "United States"
                postalCode = "36542"
                latitude = 30.246037
                longitude = -87.700821
            }
            enSystem.requestedProfile = zalleRio?.id
            enSystem.requestedProfileName = zalleRio?.name
            // updateUI also assigns enSystem. After a fill, generateSystemObject therefore starts
            // from this object, and the save observer in onViewCreated takes its enSystem != null
            // path.
            updateUI(enSystem)
            // The true result reports the long press as handled.
            true
        }
    }

    // Assigned in onViewCreated through ViewModelProviders.of(this), so it is scoped to this
    // fragment. It is null before that, which is why every use goes through ?.
    var systemsViewModel: SystemsListViewModel? = null
    // This is the value updateOwnerTypeTextView looks up in the app config's country list. It is
    // separate from currentCountry.
    var country: String? = null
    var currentState: String? = null
    // currentCountry holds a country name, as setAppDefaults sets it from countriesData and as
    // etCountry shows it. generateSystemObject turns it back into a code through
    // countriesData.getCountry. currentState holds a region name in the same way.
    var currentCountry: String? = null
    // Holds the site being edited, or null for a new one. updateUI sets it, and
    // generateSystemObject, verifyChanges and the save observer read it.
    var enSystem: EnSystem? = null
    // Filled by the IO coroutine in onViewCreated. Code that runs before that job finishes sees
    // null and skips country lookups.
    var countriesData: CountriesResponse? = null
    // These hold the chosen profile's name and its unique id. generateSystemObject writes a
    // requested profile only when both match the same entry in gridProfiles.
    var currentZalleRio: String? = null
    var currentZalleRioUnique: String? = null
    // These three flags track the solar, storage and "same details" check boxes. updateUI derives
    // them from permitDetails, and generateSystemObject uses them to choose which layouts to read.
    // solarAndStorageDifferent is true when the two sets of permit dates are kept apart.
    var solarAndStorageDifferent = false
    var solarSelected = false
    var storageSelected = false
    /** Tag of the dialogs the screen shows. */
    val TAG: String = EditSystemDetailsFragment::class.java.simpleName

	// Builds one option per loaded grid profile, labelled with its name and version or a fallback
	// string, and opens them in a bottom sheet with the current choice marked. The sheet answers
	// through onBottomOptionsSelected because this fragment is its listener. The method returns at
	// once when the fragment has no activity, since requireActivity would throw.
	internal fun launchZalleRioSelectionPopup(fragment: EditSystemDetailsFragment) {
		if(fragment.activity == null) return
		AnalyticsUtil.getInstance()
			.logEvent(fragment.context, "sys_details_select_grid_tap", null)
		val items = ArrayList<BottomOptionsSheet.OptionItem>()
		// When no profiles are loaded yet, the sheet opens with an empty list.
		val gridProfiles = fragment.systemsViewModel?.gridProfiles?.value ?: arrayListOf()
		for (zalleRio in gridProfiles) {
			items.add(BottomOptionsSheet.OptionItem(zalleRio.get().getProfileNameWithVersion() ?: fragment.getString(
				R.string.unknown), zalleRio.id, zalleRio.name))
		}
		var currentItem: BottomOptionsSheet.OptionItem? = null
		// A current item is passed only when a profile name is chosen; its unique id may still be
		// null.
		if (fragment.currentZalleRio != null)
			currentItem = BottomOptionsSheet.OptionItem(fragment.currentZalleRio!!,
				fragment.currentZalleRioUnique)

		val bottomSheetFragment =
			BottomOptionsSheet(fragment.getString(R.string.select_grid_profile), items)
		bottomSheetFragment.currentItem = currentItem
		// dialogType 5 matches the 5 branch of onBottomOptionsSelected, which stores the picked
		// name and id. The same number also ends the fragment tag.
		bottomSheetFragment.dialogType = 5
		bottomSheetFragment.listener = fragment
		bottomSheetFragment.show(fragment.requireActivity().supportFragmentManager,
			BottomOptionsSheet::class.java.simpleName + " : Requester : "  + 5)
	}

	// Compares the site held by SiteDataManager with Constants.enSystem and queues one analytics
	// event for each area that differs: name, reference or type; owner; requested profile;
	// address; and permit details. For example, if only the reference changed, the list holds just
	// "system_details_entered". With no stored site, each comparison is against null and differs
	// wherever the new value is non-null.
	internal fun logEvents(fragment: EditSystemDetailsFragment = this) {
		val oldEnSystem = SiteDataManager.getInstance().site
		val enSystem = Constants.enSystem
		val events = ArrayList<Pair<String, DalvazaEventParam>>()
		// The checks use the equals of the compared types. A null on both sides counts as
		// unchanged.
		if (oldEnSystem?.systemName != enSystem?.systemName || oldEnSystem?.reference != enSystem?.reference || oldEnSystem?.systemType != enSystem?.systemType) // Log event if system details added for the first time or if any old system details are updated
			events.add(Pair("system_details_entered",
				DalvazaEventParam(systemName = enSystem?.systemName,
					systemType = enSystem?.systemType?.lowercase(java.util.Locale.getDefault()),
					systemReference = enSystem?.systemName)))
		if (oldEnSystem?.owner != enSystem?.owner) // Log event if owner details added for the first time or if any old owner details are updated
			events.add(Pair("owner_details_entered", DalvazaEventParam.from(enSystem?.owner) ?: DalvazaEventParam()))
		if (oldEnSystem?.requestedProfile != enSystem?.requestedProfile) // Log event if grid profile is selected for the first time or grid profile is updated
			events.add(Pair("grid_profile_selected",
				DalvazaEventParam(zalleRio = enSystem?.requestedProfile)))
		if (oldEnSystem?.address != enSystem?.address) // Log event if address is being added for the first time or if old address is being updated
			events.add(Pair("location_details_entered",
				DalvazaEventParam.from(enSystem?.address) ?: DalvazaEventParam()))
		if (oldEnSystem?.permitDetails != enSystem?.permitDetails) { // Log event if permit details for solar or storage or both have changed
			// An event is added only when checkIfInstallationDetailsEmpty reports at least one of
			// the two sets. The label names the reported set, or both joined with "and". The null
			// label arises only in the case where no event is added.
			val isSolarInstallationDetailsEmpty = SystemUtils.checkIfInstallationDetailsEmpty(enSystem?.permitDetails?.solarDetails)
			val isStorageInstallationDetailsEmpty = SystemUtils.checkIfInstallationDetailsEmpty(enSystem?.permitDetails?.storageDetails)
			val installationDetailsAdded = if (isSolarInstallationDetailsEmpty && isStorageInstallationDetailsEmpty)
				"${fragment.getString(R.string.solar)} and ${fragment.getString(R.string.storage)}"
			else if (isSolarInstallationDetailsEmpty)
				fragment.getString(R.string.solar)
			else if (isStorageInstallationDetailsEmpty)
				fragment.getString(R.string.storage)
			else
				null
			if (isSolarInstallationDetailsEmpty || isStorageInstallationDetailsEmpty)
				events.add(Pair("installation_details_updated",
					DalvazaEventParam(installationDetailsAdded = installationDetailsAdded,
						permitDetails = enSystem?.permitDetails)))
		}
		// The current site becomes the stored one only when none was stored. An edit of an
		// existing site leaves SiteDataManager's copy unchanged here, so later calls compare
		// against the first stored site.
		if (oldEnSystem == null)
			SiteDataManager.getInstance().site = Constants.enSystem
		// All queued events go out in one logEvents call. When nothing changed, the list passed is
		// empty.
		DalvazaEventManager.getInstance(fragment.context)?.logEvents(events)
	}

    // Resets the customer type to end customer and, only when no country is chosen yet, picks the
    // country whose code matches the activity's country and a default state for it. Example:
    // activity country "US", activity state null, and a country with regions: currentState becomes
    // the first region's name and the state field is shown.
    internal fun setAppDefaults(fragment: EditSystemDetailsFragment) {

        fragment.switchCustomerType(false)

        // Set country name to the one selected by the user
        if (TextUtils.isEmpty(fragment.currentCountry))
        {
            var defaultCountry: String? = null
            var defaultState: String? = null
            // Locale.US.country is "US". It is used when the activity is not a MainActivity or
            // reports no country.
            defaultCountry = (fragment.activity as? MainActivity)?.country ?: Locale.US.country // US
            defaultState = if (fragment.activity is MainActivity) (fragment.activity as MainActivity).state else null
            val countries = fragment.countriesData?.countries ?: arrayListOf()
            for (country in countries) {
                if (country?.code == defaultCountry) {
                    fragment.currentCountry = country?.name
                    val states = country?.regions
                    // An empty region list hides the state field. A null list takes the other
                    // branch and leaves the field visible with no state picked.
                    if (country != null && states != null && states.isEmpty()) {
                        fragment.requireView().findViewById<TextInputLayout>(R.id.tilState).visibility = View.GONE
                    } else {
                        // With a known default state, the loop keeps the last region whose name
                        // equals it. If none equals it, currentState keeps its previous value.
                        if (defaultState != null) {
                            for (state in country?.regions ?: arrayListOf()) {
                                if (defaultState == state?.name) {
                                    fragment.currentState = state?.name
                                }
                            }
                        } else {
                            fragment.currentState = country?.regions?.getOrNull(0)?.name
                        }
                        fragment.requireView().findViewById<TextInputLayout>(R.id.tilState).visibility =
                            View.VISIBLE
                    }
                    // Only the first country with a matching code is used. When no code matches,
                    // currentCountry stays empty and etCountry is left untouched below.
                    break
                }
            }
        }

        // Runs before the country text is written, so the phase radio group is decided from
        // ownerType and the separate country field.
        fragment.updateOwnerTypeTextView()

        // Set Country data
        if (!TextUtils.isEmpty(fragment.currentCountry)) {
            // Empty values leave whatever text the fields already hold.
            fragment.requireView().findViewById<CustomEditText>(R.id.etCountry).setText(fragment.currentCountry)
        }
        if (!TextUtils.isEmpty(fragment.currentState)) {
            fragment.requireView().findViewById<CustomEditText>(R.id.etState).setText(fragment.currentState)
        }
    }

    // Wires each date field and help icon of both permit layouts to a DetailsClickListener with
    // its own code from 0 to 14, so one listener class can tell the fields apart. Both layouts
    // reuse the same field ids, so each lookup finds the layout first and then the field inside
    // it. When permit details are mandatory, or no config is available, the header loses its
    // drawables and gets no click listener.
    internal fun setInstallationDetailsListeners(fragment: EditSystemDetailsFragment) {
        val appConfig = ITKAppConfig.createInstance(fragment.requireActivity())
        val isInstallationDetailsMandatory = appConfig?.isPermitDetailsMandatory ?: true
        Timber.i("Is Installation Details Mandatory? %s", isInstallationDetailsMandatory)
        if (isInstallationDetailsMandatory)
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
        // The solar and storage boxes share one listener class and differ only by the 0 or 1 code.
        // Both are also told whether details are mandatory.
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar)
            .setOnCheckedChangeListener(CheckedChangeListener(0, fragment,
                isInstallationDetailsMandatory))
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage)
            .setOnCheckedChangeListener(CheckedChangeListener(1, fragment,
                isInstallationDetailsMandatory))
        // Checking "same details" forces solar and storage on and locks both boxes. Unchecking
        // unlocks them and leaves their checked state as it was. solarAndStorageDifferent always
        // holds the inverse of this box.
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbSolarStorage)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked:Boolean ->
                fragment.solarAndStorageDifferent = !isChecked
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
    internal fun showInfoInstallationDetails(fragment: EditSystemDetailsFragment, text: String) {
        // The dialog has a single OK button, and its action does nothing.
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
    internal fun showTimePicker(fragment: EditSystemDetailsFragment, textView: CustomEditText, date: Date?) {
        // Get Current Time
        var c = Calendar.getInstance()
        // The picker starts at the current time of day, or at the time of day of date when one is
        // given. In the listener only hour and minute change on c, so the year, month, day and
        // seconds of date survive into the written text.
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
                c[Calendar.HOUR_OF_DAY] = selectedHour
                c[Calendar.MINUTE] = selectedMinute

                // The field is written with the same date-time pattern that is used to read it
                // back when saving and when reopening the picker.
                textView.setText(fragment.dateTimeFormat.format(c.time))
            }
        // The final false makes the dialog use a 12-hour clock with AM/PM.
        val timePickerDialog = TimePickerDialog(fragment.requireActivity(),
            timePickerListener,
            mHour,
            mMinute,
            false)
        timePickerDialog.show()
    }

    // The storage layout serves as the single form whenever one set of dates covers the site: both
    // types selected with the same details, or only one type selected. The solar layout appears
    // only when both are selected with different details. Example: solar only leaves solar GONE
    // and storage VISIBLE, and generateSystemObject then reads the storage layout and saves it as
    // the solar details.
    internal fun updateDateDetailsLayoutVisibility(fragment: EditSystemDetailsFragment) {
        if (fragment.solarSelected && fragment.storageSelected) {
            if (fragment.solarAndStorageDifferent) {
                fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
            } else {
                fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
            }
        } else if (!fragment.solarSelected && !fragment.storageSelected) {
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.layoutStorageDetails).visibility = View.VISIBLE
        }
    }
    // Set true when the details section opens. updateInstallationDetailsVisibility sets it false
    // when it hides the section.
    var showingInstallationDetails: Boolean = false
    // "Customer" stands for an end customer and "Third Party" for a lease. checkValidation,
    // setMandatoryField and switchCustomerType compare against these exact strings.
    var customerType = "Customer"
    // Holds the localized label (the residential, commercial or other string), not the lower-case
    // system_type value. generateSystemObject maps the label back to the value.
    var ownerType = ""

    // Both formats use Locale.ENGLISH, so parsing does not depend on the device language.
    // dateFormat covers plain dates and dateTimeFormat covers the hardware installation field,
    // which carries a time. A SimpleDateFormat keeps internal state and is not thread-safe.
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    // Copies a site into the form: owner type, names, address, profile, owner or host contacts and
    // permit details. It then starts UpdateUiLambda on an IO coroutine that is not awaited. Stored
    // permit dates are in seconds, so each is multiplied by 1000 before formatting. For example,
    // 1,700,000,000 becomes 1,700,000,000,000, which SimpleDateFormat.format accepts as a Number
    // of milliseconds.
    internal fun updateUI(enSystem: EnSystem) {
        this.enSystem = enSystem
        // The site's country and state are looked up before the fields below show them. The IO job
        // at the end is not awaited, so it may run alongside this main-thread work.
        CountryRegionUpdater(this@EditSystemDetailsFragment, enSystem).update()
        enSystem.also { it ->
            ownerType = when (it.systemType) {
                Constants.OwnerType.RESIDENTIAL.name.lowercase(Locale.getDefault()) -> getString(R.string.residential)
                Constants.OwnerType.COMMERCIAL.name.lowercase(Locale.getDefault()) -> getString(R.string.commercial)
                Constants.OwnerType.OTHER.name.lowercase(Locale.getDefault()) -> getString(R.string.other)
                else -> ownerType
            }

            // A commercial system with IQ8D microinverters keeps its owner type fixed
            if (ownerType == getString(R.string.commercial)) {
                // The pattern matches a prefix and its digits in each part number, and that match
                // is looked up in Constants.microinvertersTypes. A missing match or key falls back
                // to a placeholder that equals no type. The owner-type field is locked only when
                // some inverter maps to the one type compared here. An empty or null inverter list
                // gives false.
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
            // Refreshes the owner-type text and phase choice now that ownerType may have changed
            // above.
            updateOwnerTypeTextView()
            requireView().findViewById<AppCompatEditText>(R.id.etSysName).setText(it.systemName)
            requireView().findViewById<AppCompatEditText>(R.id.etInstRefId).setText(it.reference)
            requireView().findViewById<EditText>(R.id.etStreetAdd1).setText(it.address?.street1)
            requireView().findViewById<EditText>(R.id.etStreetAdd2).setText(it.address?.street2)
            requireView().findViewById<EditText>(R.id.etCity).setText(it.address?.city)
            // etCountry takes currentCountry even when it is null, which clears the field.
            requireView().findViewById<CustomEditText>(R.id.etCountry).setText(currentCountry)
            // The state field is shown only when a state name is known; otherwise it is hidden.
            if (!currentState.isNullOrEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.tilState).visibility =
                    View.VISIBLE
                requireView().findViewById<CustomEditText>(R.id.etState).setText(currentState)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.tilState).visibility = View.GONE
            }
            requireView().findViewById<EditText>(R.id.etZipCode)
                .setText(it.address?.postalCode)
            // The profile is taken from the site without checking it against the loaded list.
            // generateSystemObject makes that check when saving.
            currentZalleRio = it.requestedProfileName
            currentZalleRioUnique = it.requestedProfile

            // For a lease, the host fills the main contact fields and the owner fills the party
            // fields. Otherwise the owner fills the main fields, and the party fields keep their
            // text.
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
            // When the checked state actually changes, the cbPpa listener from onViewCreated runs
            // switchCustomerType. That call sets customerType and the contact hints again.
            requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa).isChecked = it.isLease
            // solarSelected and storageSelected become true where checkIfInstallationDetailsEmpty
            // reports the stored set as not empty. With only one type selected, that box is also
            // disabled, so the only chosen type cannot be cleared. A null permitDetails skips this
            // whole block and leaves the flags as they were.
            it.permitDetails?.also { permitDetails ->
                solarSelected =
                    SystemUtils.checkIfInstallationDetailsEmpty(permitDetails.solarDetails).not()
                storageSelected =
                    SystemUtils.checkIfInstallationDetailsEmpty(permitDetails.storageDetails).not()
                requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isChecked =
                    solarSelected
                requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isChecked =
                    storageSelected
                if (solarSelected && !storageSelected) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isEnabled = false
                }
                if (storageSelected && !solarSelected) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isEnabled = false
                }
                if (solarSelected || storageSelected) {
                    showingInstallationDetails = true
                    requireView().findViewById<ConstraintLayout>(R.id.clInstallationTypeDetails).visibility =
                        View.VISIBLE
                    val config = ITKAppConfig.createInstance(requireActivity())
                    val isInstallationDetailsMandatory =
                        config?.isPermitDetailsMandatory ?: true
                    Timber.i(
                        "Is Installation Details Mandatory? %s",
                        isInstallationDetailsMandatory
                    )
                    // An up arrow marks the header as collapsible when details are optional. When
                    // they are mandatory, the header has no drawable.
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
                // When both types are selected, compareSolarStorage decides whether the sets
                // differ. Equal sets check "same details", and a null solar set counts as the
                // same.
                if (solarSelected && storageSelected) {
                    solarAndStorageDifferent =
                        it.permitDetails?.solarDetails?.let { solarConfig ->
                            SystemUtils.compareSolarStorage(
                                solarConfig,
                                enSystem.permitDetails?.storageDetails
                                    ?: PermitDetails.PermitDetailsConfig()
                            ).not()
                        } ?: false
                    requireView().findViewById<AppCompatCheckBox>(R.id.cbSolarStorage).isChecked =
                        !solarAndStorageDifferent
                }
                // Routes the stored sets into layouts. Solar with separate details fills the solar
                // layout. Solar with shared details fills the storage layout from the solar set.
                // Otherwise a selected storage set fills the storage layout. When solar is the
                // only selection, the route depends on the flag's current value, which is false
                // unless set earlier.
                val solarDetailsConfig = if (solarSelected && solarAndStorageDifferent) {
                    it.permitDetails?.solarDetails
                } else null
                val storageDetailsConfig = if (solarSelected && !solarAndStorageDifferent) {
                    it.permitDetails?.solarDetails
                } else if (storageSelected) {
                    it.permitDetails?.storageDetails
                } else null
                // Date fields use dateFormat, and the hardware installation field uses
                // dateTimeFormat, the same pattern generateSystemObject parses it with. A null
                // value writes an empty string.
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
                // The storage layout is filled the same way, from whichever set
                // storageDetailsConfig picked above.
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
        // UpdateUiLambda gets the fragment and the site and runs on Dispatchers.IO in a new scope.
        // Cancelling this fragment's scope does not stop it.
        CoroutineScope(Dispatchers.IO).launch { UpdateUiLambda(this@EditSystemDetailsFragment, enSystem)() }
    }
    // Set by updateOwnerTypeTextView and its radio listener. generateSystemObject sends it as
    // "voltage" only when it is non-null.
    var currentPhaseVoltage: String? = null
    var oldProfileId: String? = null
    // generateSystemObject sets newProfileId when it finds the selected profile in the loaded
    // list, so it reflects the last generated object. dismissScreen compares it with oldProfileId.
    var newProfileId: String? = null

    // Returns to the systems tab. When a known old profile id differs from the new one, it first
    // shows an alert that cannot be cancelled, and the tab switch runs from its button. Example:
    // old "p1" and new "p2" shows the alert, and so does old "p1" with new null; an old id of null
    // never does.
    fun dismissScreen() {
        if (oldProfileId != null && oldProfileId != newProfileId)
            AlertDialog.Builder(context)
                .setMessage(R.string.zallerio_change_alert)
                .setPositiveButton(R.string.ok_got_it) { _, _ -> (activity as? MainActivity)?.gotoSystemsTab() }
                .setCancelable(false)
                .show()
        else (activity as? MainActivity)?.gotoSystemsTab()
    }

    // Reads the whole form into a JSON site object. The systemId argument is used only when
    // currentSystemId is null or 0.
    fun generateSystemObject(currentSystemId: Long?, systemId: Int): JSONObject {
        // Starting from the serialized site keeps every key the form does not edit, such as device
        // lists and expected counts. A new site starts from the blank template.
        val systemObj =
            if (enSystem != null)
                JSONObject(ServerHelper.gson.toJson(enSystem!!))
            else JSONObject(
                "{\n" +
                    "  \"address\": {\n" +
                    "    \"city\": \"\",\n" +
                    "    \"country\": \"\",\n" +
                    "    \"latitude\": 0,\n" +
                    "    \"longitude\": 0,\n" +
                    "    \"postal_code\": \"\",\n" +
                    "    \"state\": \"\",\n" +
                    "    \"street1\": \"\"\n" +
                    "  },\n" +
                    "  \"batteries\": [],\n" +
                    "  \"battery_arrays\": [],\n" +
                    "  \"envoys\": [],\n" +
                    "  \"expected_acb_count\": 0,\n" +
                    "  \"expected_envoy_count\": 0,\n" +
                    "  \"expected_meter_count\": 0,\n" +
                    "  \"expected_pcu_count\": 0,\n" +
                    "  \"expected_nsr_count\": 0,\n" +
                    "  \"internet_connection\": \"none\",\n" +
                    "  \"is_lease\": false,\n" +
                    "  \"meters\": [],\n" +
                    "  \"inverters\": [],\n" +
                    "  \"arrays\": [],\n" +
                    "  \"system_name\": \"\",\n" +
                    "  \"owner\": {\n" +
                    "    \"email\": \"\",\n" +
                    "    \"first_name\": \"\",\n" +
                    "    \"last_name\": \"\",\n" +
                    "    \"phone\": \"\"\n" +
                    "  },\n" +
                    "  \"nsrs\": [],\n" +
                    "  \"reference\": \"\",\n" +
                    "  \"stage\": 1,\n" +
                    "  \"system_type\": \"residential\"\n" +
                    "}"
            )

        // System name & reference
        systemObj.put("system_name", requireView().findViewById<AppCompatEditText>(R.id.etSysName).text.toString().trim())
        // Text fields are trimmed, so a field holding only spaces is sent as an empty string.
        systemObj.put("reference", requireView().findViewById<AppCompatEditText>(R.id.etInstRefId).text.toString().trim())

        // Owner or Host details
        if (!requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa).isChecked) {
            // Purchase: the owner gets the four contact fields from the main inputs.
            val ownerObj = JSONObject()
            ownerObj.put("email", requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString().trim())
            ownerObj.put("first_name", requireView().findViewById<AppCompatEditText>(R.id.etFirstName).text.toString().trim())
            ownerObj.put("last_name", requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.toString().trim())
            ownerObj.put("phone", requireView().findViewById<AppCompatEditText>(R.id.etMobile).text.toString().trim())
            systemObj.put("owner", ownerObj)
            systemObj.put("is_lease", false) // false - Purchase
        } else {
            // Lease: the owner object holds only the party email, and the main contact inputs
            // become the host.
            val ownerObj = JSONObject()
            ownerObj.put("email", requireView().findViewById<AppCompatEditText>(R.id.etPartyEmail).text.toString().trim())
            systemObj.put("owner", ownerObj)
            val hostObj = JSONObject()
            hostObj.put("email", requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString().trim())
            hostObj.put("first_name", requireView().findViewById<AppCompatEditText>(R.id.etFirstName).text.toString().trim())
            hostObj.put("last_name", requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.toString().trim())
            hostObj.put("phone", requireView().findViewById<AppCompatEditText>(R.id.etMobile).text.toString().trim())
            systemObj.put("host", hostObj)
            systemObj.put("is_lease", true) // true - PPA (Power Purchase Agreement)
        }

        // Owner Type
        when {
            // When ownerType equals none of the three labels, system_type keeps the base object's
            // value.
            ownerType == getString(R.string.residential) -> systemObj.put(
                "system_type",
                Constants.OwnerType.RESIDENTIAL.name.lowercase(Locale.getDefault())
            )
            ownerType == getString(R.string.commercial) -> systemObj.put(
                "system_type",
                Constants.OwnerType.COMMERCIAL.name.lowercase(Locale.getDefault())
            )
            ownerType == getString(R.string.other) -> systemObj.put(
                "system_type",
                Constants.OwnerType.OTHER.name.lowercase(Locale.getDefault())
            )
        }

        // Address
        val addressObj = JSONObject()
        addressObj.put("city", requireView().findViewById<AppCompatEditText>(R.id.etCity).text.toString().trim())
        // The country name is looked up in countriesData so its code can be sent. When
        // countriesData or the lookup is null, put receives null, and org.json's JSONObject.put
        // removes the key instead of storing a null.
        val countryObj: CountriesResponse.Country? = countriesData?.getCountry(currentCountry)
        addressObj.put("country", countryObj?.code)
        // A state is sent only for a country with regions; getRegion maps the state name held in
        // currentState.
        if (countryObj?.regions.isNullOrEmpty().not())
            addressObj.put("state", countryObj?.getRegion(currentState))
        addressObj.put("street1", requireView().findViewById<EditText>(R.id.etStreetAdd1).text.toString().trim())
        addressObj.put("street2", requireView().findViewById<AppCompatEditText>(R.id.etStreetAdd2).text.toString().trim())
        addressObj.put("postal_code", requireView().findViewById<AppCompatEditText>(R.id.etZipCode).text.toString().trim())
        // Coordinates cannot be edited on this screen. They come from the site, or are 0 for a new
        // one.
        addressObj.put("latitude", enSystem?.address?.latitude ?: 0)
        addressObj.put("longitude", enSystem?.address?.longitude ?: 0)
        systemObj.put("address", addressObj)

        // grid profile name and id.
        val gridProfiles = systemsViewModel?.gridProfiles?.value ?: arrayListOf()
        for (zalleRio in gridProfiles) {
            // Both id and name must match one loaded profile. Otherwise requested_profile keeps
            // the base value and newProfileId stays unchanged.
            if (zalleRio.id == currentZalleRioUnique && zalleRio.name == currentZalleRio) {
                newProfileId = zalleRio.id
                systemObj.put("requested_profile", zalleRio.id)
                systemObj.put("requested_profile_name", zalleRio.name)
                break
            }
        }

        // System ID
        if (currentSystemId == null || currentSystemId == 0L)
            // A system_id is added only for a site with no id yet, or an id of 0.
            systemObj.put("system_id", systemId)

        // Stage
        systemObj.put("stage", 1)

        // ServerHelper.gson serializes the permit details below.
        val gson = ServerHelper.gson

        // All zeros with an empty AHJ. This config is sent for any set the form does not supply.
        val defaultConfig = PermitDetails.PermitDetailsConfig(0L, "", 0L, 0L, 0L)
        val permitDetails = PermitDetails()

        // Permit dates are read from the form only for a residential site in the United States, or
        // with no country, and only when the site-permit gate is not off. Every other case sends
        // defaultConfig for both sets. These are the same conditions under which
        // updateInstallationDetailsVisibility shows the section.
        if (currentCountry == null || currentCountry == "United States") {
            if (ownerType != getString(R.string.residential)) {
                permitDetails.storageDetails = defaultConfig
                permitDetails.solarDetails = defaultConfig
            } else {
                val prefs = PreferencesManager.getInstance(requireActivity())
                // The check is == false, so a missing flag or missing preferences count as
                // allowed.
                if (prefs?.abGatedFeatures?.output?.allowSitePermit == false) {
                    permitDetails.storageDetails = defaultConfig
                    permitDetails.solarDetails = defaultConfig
                } else
                    if (solarSelected && storageSelected) {
                        // Storage Permit Details
                        val permitLayoutStorage = requireView().findViewById<View>(R.id.layoutStorageDetails)

                        // With both types selected, storage details always come from the storage
                        // layout.
                        val contractSignedDate = permitLayoutStorage.findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                        // An empty field, or text that does not parse, gives null, and that date
                        // is sent as null.
                        val contractSignedInMillis =
                            if (contractSignedDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(contractSignedDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        // The AHJ text is sent as typed, without the trim applied to the fields
                        // above.
                        val atjAuthority = permitLayoutStorage.findViewById<AppCompatEditText>(R.id.etPermitAHJ).text.toString()

                        val permitApplicationDate = permitLayoutStorage.findViewById<CustomEditText>(R.id.etPermitSubmissionDate).text.toString()
                        val permitApplicationInMillis =
                            if (permitApplicationDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(permitApplicationDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        val permitCompletionDate = permitLayoutStorage.findViewById<CustomEditText>(R.id.etPermitCompleteDate).text.toString()
                        val permitCompletionDateInMillis =
                            if (permitCompletionDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(permitCompletionDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        val hardwareInstallDate = permitLayoutStorage.findViewById<CustomEditText>(R.id.etHardwareInstallationDate).text.toString()
                        val hardwareInstallDateInMillis =
                            if (hardwareInstallDate.isNotEmpty()) {
                                val date = try {
                                    dateTimeFormat.parse(hardwareInstallDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        // The cloud keeps these dates in seconds, as the screens that show them read them.
                        val storageConfig = PermitDetails.PermitDetailsConfig(
                            contractSignedInMillis?.div(1000),
                            atjAuthority,
                            permitApplicationInMillis?.div(1000),
                            permitCompletionDateInMillis?.div(1000),
                            hardwareInstallDateInMillis?.div(1000)
                        )

                        // The config holds seconds. For example, a parsed value of
                        // 1,700,000,000,999 ms is sent as 1,700,000,000, because integer division
                        // drops the 999.
                        permitDetails.storageDetails = storageConfig

                        if (solarAndStorageDifferent) {
                            // With separate details, solar values come from the solar layout.
                            val permitLayoutSolar = requireView().findViewById<View>(R.id.layoutSolarDetails)

                            // Solar Permit Details
                            val solarContractSignedDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                            val solarContractSignedInMillis =
                                if (solarContractSignedDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarContractSignedDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarAtjAuthority = permitLayoutSolar.findViewById<AppCompatEditText>(R.id.etPermitAHJ).text.toString()

                            val solarPermitApplicationDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etPermitSubmissionDate).text.toString()
                            val solarPermitApplicationInMillis =
                                if (solarPermitApplicationDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarPermitApplicationDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarPermitCompletionDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etPermitCompleteDate).text.toString()
                            val solarPermitCompletionDateInMillis =
                                if (solarPermitCompletionDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarPermitCompletionDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarHardwareInstallDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etHardwareInstallationDate).text.toString()
                            val solarHardwareInstallDateInMillis =
                                if (solarHardwareInstallDate.isNotEmpty()) {
                                    val date = try {
                                        dateTimeFormat.parse(solarHardwareInstallDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarConfig = PermitDetails.PermitDetailsConfig(
                                solarContractSignedInMillis?.div(1000),
                                solarAtjAuthority,
                                solarPermitApplicationInMillis?.div(1000),
                                solarPermitCompletionDateInMillis?.div(1000),
                                solarHardwareInstallDateInMillis?.div(1000)
                            )

                            permitDetails.solarDetails = solarConfig
                        } else {
                            // Solar Permit Details
                            val permitLayoutSolar = requireView().findViewById<View>(R.id.layoutStorageDetails)

                            // With shared details, the solar set is read again from the storage
                            // layout, so solar and storage carry equal values.
                            val solarContractSignedDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                            val solarContractSignedInMillis =
                                if (solarContractSignedDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarContractSignedDate)
                                    } catch (e: ParseException) {
                                        null
                                    }

                                    date?.time
                                } else null

                            val solarAtjAuthority = permitLayoutSolar.findViewById<AppCompatEditText>(R.id.etPermitAHJ).text.toString()

                            val solarPermitApplicationDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etPermitSubmissionDate).text.toString()
                            val solarPermitApplicationInMillis =
                                if (solarPermitApplicationDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarPermitApplicationDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarPermitCompletionDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etPermitCompleteDate).text.toString()
                            val solarPermitCompletionDateInMillis =
                                if (solarPermitCompletionDate.isNotEmpty()) {
                                    val date = try {
                                        dateFormat.parse(solarPermitCompletionDate)
                                    } catch (e: ParseException) {
                                        null
                                    }
                                    date?.time
                                } else null

                            val solarHardwareInstallDate = permitLayoutSolar.findViewById<CustomEditText>(R.id.etHardwareInstallationDate).text.toString()
                            val solarHardwareInstallDateInMillis =
                                if (solarHardwareInstallDate.isNotEmpty()) {
                                    val date = try {
                                        dateTimeFormat.parse(solarHardwareInstallDate)
                                    } catch (e: ParseException) {
                                        null
                                    }

                                    date?.time
                                } else null

                            val solarConfig = PermitDetails.PermitDetailsConfig(
                                solarContractSignedInMillis?.div(1000),
                                solarAtjAuthority,
                                solarPermitApplicationInMillis?.div(1000),
                                solarPermitCompletionDateInMillis?.div(1000),
                                solarHardwareInstallDateInMillis?.div(1000)
                            )

                            permitDetails.solarDetails = solarConfig
                        }
                    } else if (!solarSelected && !storageSelected) {
                        // With neither type selected, both sets are sent as defaultConfig.
                        permitDetails.solarDetails = defaultConfig
                        permitDetails.storageDetails = defaultConfig
                    } else {
                        // With one type selected, the storage layout is the only visible form. Its
                        // values go to the selected type, and the other type gets defaultConfig.
                        // Example: storage only sends the form values as storageDetails and
                        // defaultConfig as solarDetails.
                        val permitLayout = requireView().findViewById<View>(R.id.layoutStorageDetails)
                        // Contract Signed Date

                        val contractSignedDate = permitLayout.findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                        val contractSignedInMillis =
                            if (contractSignedDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(contractSignedDate)
                                } catch (e: ParseException) {
                                    null
                                }

                                date?.time
                            } else null

                        // AHJ Authority
                        val authority = permitLayout.findViewById<AppCompatEditText>(R.id.etPermitAHJ).text.toString()

                        // Permit submission date
                        val permitApplicationDate = permitLayout.findViewById<CustomEditText>(R.id.etPermitSubmissionDate).text.toString()
                        val permitApplicationInMillis =
                            if (permitApplicationDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(permitApplicationDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        // Permit Completion date
                        val permitCompletionDate = permitLayout.findViewById<CustomEditText>(R.id.etPermitCompleteDate).text.toString()
                        val permitCompletionDateInMillis =
                            if (permitCompletionDate.isNotEmpty()) {
                                val date = try {
                                    dateFormat.parse(permitCompletionDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        // Hardware Installation date
                        val hardwareInstallDate = permitLayout.findViewById<CustomEditText>(R.id.etHardwareInstallationDate).text.toString()
                        val hardwareInstallDateInMillis =
                            if (hardwareInstallDate.isNotEmpty()) {
                                val date = try {
                                    dateTimeFormat.parse(hardwareInstallDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

                        val selectedConfig = PermitDetails.PermitDetailsConfig(
                            contractSignedInMillis?.div(1000),
                            authority,
                            permitApplicationInMillis?.div(1000),
                            permitCompletionDateInMillis?.div(1000),
                            hardwareInstallDateInMillis?.div(1000)
                        )

                        if (solarSelected) {
                            permitDetails.solarDetails = selectedConfig
                            permitDetails.storageDetails = defaultConfig
                        } else {
                            permitDetails.storageDetails = selectedConfig
                            permitDetails.solarDetails = defaultConfig
                        }
                    }
            }
        } else {
            permitDetails.storageDetails = defaultConfig
            permitDetails.solarDetails = defaultConfig
        }

        // The PermitDetails object is serialized and parsed again so that it nests as a JSON
        // object rather than as a string.
        val dataJSON = gson.toJson(permitDetails)
        systemObj.put("permit_details", JSONObject(dataJSON))

        // Voltage
        if (currentPhaseVoltage != null)
            // No voltage key is added when no phase choice applies.
            systemObj.put("voltage", currentPhaseVoltage.toString())

        Timber.i(EditSystemDetailsFragment::class.java.simpleName, "System object generated : $systemObj")

        // verifyChanges compares this object with currentData and the save path sends it, so every
        // key written here counts as a change when its value differs.
        return systemObj
    }
    internal var create = true

    private var savedGrid: String? = null

    // Type codes: 1 is owner type, 2 country, 3 state and 5 grid profile. Any other type is
    // ignored.
    override fun onBottomOptionsSelected(type: Int, data: BottomOptionsSheet.OptionItem?, position: Int) {
        // A null option ends the callback with no change to any field.
        val item = data ?: return
        when (type) {
            1 -> {
                // A new owner type can show or hide the phase choice and the installation section,
                // so both are refreshed.
                ownerType = item.option
                updateOwnerTypeTextView()
                updateInstallationDetailsVisibility()
            }

            2 -> {
                // If different country update state
                if (currentCountry != item.option) {
                    currentState = null
                    view?.findViewById<CustomEditText>(R.id.etState)?.setText(null)
                }
                currentCountry = item.option
                // Country also gates the installation section, so visibility is refreshed before
                // the field text changes.
                updateInstallationDetailsVisibility()
                view?.findViewById<CustomEditText>(R.id.etCountry)?.setText(currentCountry)

                // Check country has states, set the layout to gone else visible
                val country = countriesData?.getCountry(currentCountry)
                // A country whose region list is empty hides the state field. An unknown country,
                // or a null region list, shows it.
                if (country?.regions?.isEmpty() == true) {
                    view?.findViewById<TextInputLayout>(R.id.tilState)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<TextInputLayout>(R.id.tilState)?.visibility =
                        View.VISIBLE
                }
            }

            3 -> {
                // The picked region name is stored as currentState; generateSystemObject maps it
                // back through getRegion.
                currentState = item.option
                view?.findViewById<CustomEditText>(R.id.etState)?.setText(currentState)
            }

            5 -> {
                // Three values are kept from one option. name goes into currentZalleRio and the
                // analytics event, unique is stored separately, and option is only the text shown
                // in the field.
                currentZalleRio = item.name
                currentZalleRioUnique = item.unique
                view?.findViewById<CustomEditText>(R.id.etZalleRio)
                    ?.setText(item.option)

                // Log event
                AnalyticsUtil.getInstance().logEvent(
                    context, "sys_details_grid_selected",
                    Bundle().apply {
                        putString("grid_id", currentZalleRio)
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Log event
        Timber.i(EditSystemDetailsFragment::class.java.simpleName, "Systems details screen started")
    }

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_system_details, container, false)
    }

    // cancel() cancels mainScope's job, so coroutines started through this fragment's launch stop,
    // including a pending validateAndSave. Scopes built with CoroutineScope(Dispatchers.IO) are
    // separate and are not cancelled.
    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Sets up observers, starts the country and profile loads, wires listeners, and then posts the
    // delayed steps that fill the form. The delayed steps do not wait for the IO jobs, so they see
    // whatever those jobs have set by then.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SystemsListViewModel and callbacks
        systemsViewModel = ViewModelProviders.of(this).get(SystemsListViewModel::class.java)

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        systemsViewModel?.isLoading?.observe(viewLifecycleOwner) { loading ->
            showProgressView(loading)
        }

        systemsViewModel?.mErrorMessage?.observe(viewLifecycleOwner) { errorMessage ->
            showFormError(errorMessage)
        }
        // A network error shows a Snackbar whose retry runs the save click listener again on this
        // view.
        systemsViewModel?.networkError?.observe(viewLifecycleOwner) { error ->
            error?.let {
                setError(
                    getString(R.string.message_network_error),
                    getString(R.string.action_retry)
                ) {
                    SaveClickListener(this).onClick(view)
                }
            }
        }
        systemsViewModel?.apiError?.observe(viewLifecycleOwner) { error ->
            error?.let { showFormError(it) }
        }
        // The form error is cleared on every emission, including null. Only a saved site (true)
        // shows success and closes the screen; a refused create leaves the form to its error.
        systemsViewModel?.createSystemApiStatus?.observe(viewLifecycleOwner) { data ->
            clearFormError()
            data?.takeIf { it }?.let {
                showFormSuccess(getString(R.string.message_system_shared))
                // The site list reloads when next shown: a site was created or changed.
                if (it) (activity as? MainActivity)?.let { main -> ViewModelProvider(main)[MainActivitySharedViewModel::class.java].updateITKSharedEvent(ITKSharedEvents.ITKSystemListChanged) }
                // A site just created: the hub takes the created site and the form goes to the list.
                if (it && enSystem == null) SystemCreatedClickListener(this, requireActivity()).onPositiveButtonClicked()
                else BackPressOnSave(this).execute()
            }
        }
        // The offline save status is handled by NoInternetObserver with this fragment.
        systemsViewModel?.createSystemOfflineStatus?.observe(viewLifecycleOwner, NoInternetObserver(this))
        // The cloud knows the typed email as another owner's (or host's): the user may save the site
        // with that account, or type another email.
        systemsViewModel?.existingOwnerOrHostData?.observe(viewLifecycleOwner) { owner ->
            owner?.let {
                AssociateAccountDialog.newInstance(it).apply { setOnAssociateEmailClick(ExistingOwnerSaver(this@EditSystemDetailsFragment, it)) }
                    .show(requireActivity().supportFragmentManager, TAG)
            }
        }
        // An empty, non-null list shows a message, while null shows nothing. The second observer
        // registered on the same LiveData receives every value too.
        systemsViewModel?.gridProfiles?.observe(viewLifecycleOwner) { data ->
            if (data != null && data.isEmpty()) {
                setNoMoreData(getString(R.string.message_no_system_config))
            }
        }
        systemsViewModel?.gridProfiles?.observe(viewLifecycleOwner, SystemListObserver(this))
        // Each user profile that arrives refreshes the installation section, since its gating
        // flags can change.
        systemsViewModel?.repository?.getUserProfile()?.observe(viewLifecycleOwner) { data ->
            data?.let {
                updateInstallationDetailsVisibility()
            }
        }

        // ownerType starts as the residential label, and updateUI may replace it.
        ownerType = getString(R.string.residential)

        // Fetch countries data
        CoroutineScope(Dispatchers.IO).launch {
            // countriesData and savedGrid are assigned on an IO thread and read on the main thread
            // without waiting. Readers that run earlier see the old values.
            countriesData = NetworkUtility.fetchCountries(context)

            // Get default grid profile
            val preferencesManager = PreferencesManager.getInstance(context)
            savedGrid = preferencesManager?.nonEnsembleZalleRio
        }

        activity?.let {
            // When savedGrid holds a profile, it is decoded on IO, and its name is written to the
            // field on the main thread.
            savedGrid?.let { // Get the grid profile
                CoroutineScope(Dispatchers.IO).launch {
                    val zalleRio = ServerHelper.gson.fromJson(
                        it,
                        GridProfilesResponse.ZalleRio::class.java
                    )
                    withContext(Dispatchers.Main) {
                        zalleRio?.let { profile ->
                            currentZalleRio = profile.name
                            view.findViewById<CustomEditText>(R.id.etZalleRio)
                                ?.setText(profile.name)
                        }
                    }
                }
            }
            // Setup toolbar
            view.findViewById<EnToolbar>(R.id.tbSystemDetails).apply {
                addHeaderTitles(getString(R.string.system_details))
                setNavigationIcon(R.drawable.ic_back)
                // Back navigation goes through showForceCloseAlert, which closes at once when
                // nothing changed.
                setNavigationOnClickListener {
                    showForceCloseAlert("Edit System Details")
                }
            }

            // Set owner type text view hint
            requireView().findViewById<TextInputLayout>(R.id.tilOwnerType).hint =
                "${getString(R.string.owner).replace(":", " ")}${getString(R.string.type)}"

            // On owner type click
            requireView().findViewById<CustomEditText>(R.id.etOwnerType).setOnClickListener(OwnerTypeClickListener(it, this@EditSystemDetailsFragment))

            // Runs again after the delay so the owner type and section reflect data that arrived
            // meanwhile.
            view.postDelayed({
                updateOwnerTypeTextView()
                updateInstallationDetailsVisibility()
            }, Constants.TimeConstants.HALF_SECOND)
        }

        // Fetch grid profiles and the user profile
        activity?.application?.let {
            val database = (it as? ITKApplication)?.databaseHelper
            // Grid profiles are loaded through the database helper. The user profile is created
            // and set on the repository's LiveData, which wakes the observer above.
            database?.let { db ->
                systemsViewModel?.getGridProfilesList(db)

                systemsViewModel?.apply {
                    launch { repository.getUserProfile().value = Profile.createInstance(getApplication(), false) }
                }
            }
        }

        // Country, state and grid profile open their option sheets instead of taking typed text.
        view.post(SetupFieldsRunnable(requireActivity(), this, view))
        // view.post runs these after the current layout pass, in the order posted: fields setup
        // first, then InitRunnable 0, then 1.
        view.post(InitRunnable(0, this))
        view.post(InitRunnable(1, this))

        // Checking cbPpa switches the form to lease mode, with host and party fields; unchecking
        // switches it back.
        requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa)
            .setOnCheckedChangeListener { _, isChecked ->
                switchCustomerType(isChecked)
            }

        requireView().findViewById<Button>(R.id.btSave).setOnClickListener(SaveClickListener(this))

        // Enable for long press to fill data
        DevPreferencesManager.getInstance(context)?.apply {
            // The long press fills test data only when the developer auto-fill setting is on.
            if (this.enableAutoFill) {
                requireView().findViewById<Button>(R.id.btSave).setOnLongClickListener(LoginLongClickHandler(this@EditSystemDetailsFragment, 1))
            }
        }

        view.postDelayed({
            updateInstallationDetailsVisibility()
        }, Constants.TimeConstants.HALF_SECOND)

        // For an existing site, a progress dialog is shown now and updateUI runs half a second
        // later, after the posted setup steps.
        arguments?.getParcelable<EnSystem>("systemData")?.let {
            // Show loading progress
            val message = getString(R.string.loading)
            Utility.showProgresDialog(requireActivity(), message)
            // Update UI
            view.postDelayed({
                updateUI(it)
            }, Constants.TimeConstants.HALF_SECOND)
        }

        // The 500 ms delay lets the form lay out before it scrolls to the bottom and opens the
        // profile sheet.
        if (arguments?.getBoolean("SHOW_GRID_POPUP") == true) {
            view.postDelayed(
                {
                    this.view?.findViewById<NestedScrollView>(R.id.nsvEditSystems)
                        ?.fullScroll(View.FOCUS_DOWN)
                    launchZalleRioSelectionPopup(this)
                }, 500
            )
        }

        view.postDelayed({
            updateOwnerTypeTextView()
        }, Constants.TimeConstants.HALF_SECOND)
    }

    /** Shows the progress dialog while the view model is loading. */
    private fun showProgressView(loading: Boolean?) {
        // A null value counts as not loading and closes the dialog.
        if (loading == true) Utility.showProgresDialog(activity, getString(R.string.loading)) else Utility.hideProgressDialog()
    }

    private fun showFormError(message: String?) = Utility.showMessage(context, message)

    private fun showFormSuccess(message: String?) = Utility.showMessage(context, message)

    /** Form errors are shown as messages that close themselves, so only the progress is closed. */
    private fun clearFormError() = Utility.hideProgressDialog()

    private fun setNoMoreData(message: String?) = Utility.showMessage(context, message)

    /** Shows [message] with an [action] button that runs [retry]. */
    private fun setError(message: String, action: String, retry: () -> Unit) {
        // Nothing is shown once the view is gone. The Snackbar uses LENGTH_LONG.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).setAction(action) { retry() }.show() }
    }

    /** A negative id for a system that is not stored in Enlighten yet. */
    suspend fun createSystemId(): Long = com.dalvaza.installer.view.systems.createSystemId(this).toLong()

    /**
     * The contact fields switchCustomerType stars for an end customer (first name, last name and
     * email) must be filled; each empty one is marked.
     */
    fun checkValidation(): Pair<Boolean, String?> {
        // Only an end customer is checked. A lease passes with no message.
        if (customerType != "Customer") return Pair(true, null)
        val root = requireView()
        // map runs showError on all three fields before any checks the results, so every empty
        // field is marked. Each marked field requests focus, so the last empty one keeps it.
        // Example: empty first name and email leaves the focus on email.
        val anyEmpty = listOf(R.id.tilFirstName to R.id.etFirstName, R.id.tilLastName to R.id.etLastName, R.id.tilEmail to R.id.etEmail)
            .map { (layout, field) -> showError(root.findViewById(layout), root.findViewById(field), false) }
            .any { it }
        // The failure message comes from sendErrorData, which pairs false with it.
        return if (anyEmpty) sendErrorData(getString(R.string.please_enter_mandatory_fields)) else Pair(true, null)
    }

    fun sendErrorData(message: String): Pair<Boolean, String> {
        return Pair(false, message)
    }

    // Stars the first name, last name and email hints for an end customer. Without stars, the
    // plain labels show.
    fun setMandatoryField(isEndCustomer: Boolean) {
        requireView().findViewById<TextInputLayout>(R.id.tilFirstName).hint =
            if (isEndCustomer) getString(R.string.first_name_star) else getString(R.string.first_name)
        requireView().findViewById<TextInputLayout>(R.id.tilLastName).hint =
            if (isEndCustomer) getString(R.string.last_name_star) else getString(R.string.last_name)

        // The party name hints are never starred.
        if (customerType == "Third Party") {
            requireView().findViewById<TextInputLayout>(R.id.tilPartyFirstName).hint =
                getString(R.string.first_name)
            requireView().findViewById<TextInputLayout>(R.id.tilPartyLastName).hint =
                getString(R.string.last_name)
        }

        requireView().findViewById<TextInputLayout>(R.id.tilEmail).hint =
            if (isEndCustomer) getString(R.string.email_star) else getString(R.string.email)
    }

    // Opens a date picker that starts at the parsed text, or at today. When showTime is true, a
    // time picker follows. When showFuture is false, dates after now cannot be picked.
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

        // minDate holds the current instant, and it becomes the picker's maximum date below.
        val today = calendar.time
        val minDate = today.time

        // Text that does not parse leaves the picker at today. A parsed date moves the picker's
        // start to that date, and calendar keeps its time of day.
        var date: Date? =
            if (!text.isNullOrEmpty()) (if (showTime == true) {
                dateTimeFormat.safelyParseDateIfTextPresent(text)
            } else {
                dateFormat.safelyParseDateIfTextPresent(text)
            }).also {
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

            if (showTime == true) {
                showTimePicker(this, textView, date)
            } else {
                textView.setText(dateFormat.format(calendar.time))
            }
        }, curYear, curMonth, curDay).apply {
            // Dates after today cannot be picked unless future dates are allowed
            if (!showFuture) {
                // Today is the last day that can be picked.
                datePicker.maxDate = minDate
            }
        }.show()
    }

    // Returns true when the field is empty after trailing spaces are trimmed. An empty field, or
    // any call with isToShowError true, gets the error style, focus and icon. A filled field with
    // isToShowError false is reset to normal. Nothing is restyled when the fragment has no
    // context.
    fun showError(
        textInputLayout: TextInputLayout,
        editText: AppCompatEditText,
        isToShowError: Boolean
    ): Boolean {
        val value = editText.text.toString().trimEnd()

        val showError = value.isEmpty()

        context?.let { context ->
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_error_info)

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

                    // Each errored field takes the focus in turn.
                    editText.requestFocus()
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                }
            }
        }

        return showError
    }

    override fun showForceCloseAlert(log: String, title: String, message: String) {
        // With -1 as the id, a new site's id change does not count as an edit, because
        // verifyChanges copies system_id across before comparing.
        val backObject = verifyChanges(-1)

        // With no changes, the active tab's child back stack is popped. Otherwise the base class
        // alert asks first.
        if (backObject == null) {
            ((activity as? MainActivity)?.activeTab?.fragment)?.childFragmentManager?.popBackStack()
        } else super.showForceCloseAlert(log, title, message)
    }

    fun switchCustomerType(isShow: Boolean) {
        // The whole form follows customerType: a lease shows the party email and host heading with
        // unstarred hints, and an end customer hides them with starred hints, matching the fields
        // checkValidation requires.
        customerType = if (isShow) "Third Party" else "Customer"
        when (customerType) {
            "Third Party" -> {
                requireView().findViewById<TextInputLayout>(R.id.tilPartyEmail).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvHostDetailsHead).visibility =
                    View.VISIBLE

                // Both branches set the same heading text.
                requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetailsHead).text =
                    "${getString(R.string.owner).replace(":", " ")}${getString(R.string.details)}"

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

    // Marks the permit fields as required and titles the section. It then decides whether the
    // section is shown at all from country, owner type and the site-permit gate.
    fun updateInstallationDetailsVisibility() {
        val showInstallationDetails =
            ITKAppConfig.createInstance(requireActivity())?.isPermitDetailsMandatory != false

        Timber.i("Is Installation Details Mandatory? %s", showInstallationDetails)

        if (showInstallationDetails) {
            // When neither type is selected, both boxes are checked, so a mandatory section never
            // starts empty.
            if (!solarSelected && !storageSelected) {
                requireView().findViewById<AppCompatCheckBox>(R.id.cbSolar).isChecked = true
                requireView().findViewById<AppCompatCheckBox>(R.id.cbStorage).isChecked = true
            }
            showingInstallationDetails = true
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
        // A missing gate flag counts as allowed.
        if (abGatedFeatures?.output?.allowSitePermit == false)
            isShowInstallation = false

        if (!isShowInstallation) {
            // The flag is only ever cleared here, never set to true.
            showingInstallationDetails = isShowInstallation
        }
        requireView().findViewById<ConstraintLayout>(R.id.clInstallationDetails).visibility =
            if (isShowInstallation) View.VISIBLE else View.GONE
    }
    // Must be assigned before verifyChanges runs. A lateinit read before that throws
    // UninitializedPropertyAccessException.
    lateinit var currentData: JSONObject
    // MainScope uses the main dispatcher with a SupervisorJob, so one failed child does not cancel
    // the others.
    private val mainScope: CoroutineScope = kotlinx.coroutines.MainScope()

    // Shows ownerType and decides whether the phase radio group appears and which phase is
    // preselected.
    fun updateOwnerTypeTextView() {
        etOwnerType.setText(ownerType)

        val preferencesManager = PreferencesManager.getInstance(context)

        // A missing flag counts as off, so the group stays hidden.
        val updatePhase = preferencesManager?.abGatedFeatures?.output?.allowIQ8DSupport ?: false

        // The phase selection is only offered for commercial systems in IQ8D countries
        if (ownerType == getString(R.string.commercial)
            && ITKAppConfig.createInstance(context)?.iq8dCountries.let { countries ->
                country?.let { (countries?.indexOf(it) ?: -1) >= 0 } == true
            }
            && updatePhase
        ) {
            rgCommercial.visibility = View.VISIBLE
            // A site with no stored voltage starts with the first option's string.
            currentPhaseVoltage = enSystem?.systemVoltage ?: getString(R.string.iq8d_208v_3phase)

            // The stored voltage picks the radio button. Any unknown value falls back to the first
            // option and resets the voltage to its string.
            when (enSystem?.systemVoltage) {
                getString(R.string.iq8d_208v_3phase) -> {
                    rbOp1.isChecked = true
                }

                "240 V/120  V1-Phase" -> {
                    rbOp2.isChecked = true
                }

                getString(R.string.iq8d_208v_1phase) -> {
                    rbOp3.isChecked = true
                }

                else -> {
                    rbOp1.isChecked = true
                    currentPhaseVoltage = getString(R.string.iq8d_208v_3phase) // set default value
                }
            }

            // Each call replaces the previous listener. The second option always stores a fixed
            // string, while the others store their buttons' text.
            rgCommercial.setOnCheckedChangeListener { _, id ->
                when (id) {
                    R.id.rbOp1 -> {
                        currentPhaseVoltage = rbOp1.text.toString()
                    }

                    R.id.rbOp2 -> {
                        currentPhaseVoltage = "240 V/120  V1-Phase"
                    }

                    R.id.rbOp3 -> {
                        currentPhaseVoltage = rbOp3.text.toString()
                    }
                }
            }
        } else {
            rgCommercial.visibility = View.GONE
            // Hiding the group clears the voltage, so generateSystemObject sends no voltage key.
            currentPhaseVoltage = null
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    // Returns the newly generated object when it differs from currentData, or null when nothing
    // changed. The comparison is of the two objects' JSON strings.
    fun verifyChanges(id: Int): JSONObject? {
        val newData = generateSystemObject(enSystem?.systemId, id)
        // system_id is copied first, so an id that generateSystemObject adds or changes alone
        // never counts as an edit.
        currentData.put("system_id", newData.opt("system_id"))
        return if (currentData.toString() != newData.toString())
            newData
        else
            null
    }

    /** As [verifyChanges], with the account the cloud already knows as the site's owner (host of a lease). */
    fun verifyChanges(id: Int, existingOwnerOrHost: Owner): JSONObject? = verifyChanges(id)?.apply {
        // Replaces the host for a lease, or the owner otherwise, with the existing account
        // serialized by ServerHelper.gson.
        put(if (optBoolean("is_lease")) "host" else "owner", JSONObject(ServerHelper.gson.toJson(existingOwnerOrHost)))
    }

    /** Saves the form, when valid, with [existingOwnerOrHost] for its owner (host of a lease). */
    fun validateAndSave(existingOwnerOrHost: Owner) {
        // Runs only when checkValidation passes. The save runs in this fragment's main-thread
        // scope, which onDestroy cancels.
        if (checkValidation().first) launch { SaveSystemDetailsTask(Ref.IntRef(), this@EditSystemDetailsFragment, existingOwnerOrHost).run() }
    }

    // Every launch in this fragment uses mainScope's context.
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext
}

/** The date in [text], or null when it does not parse. */
private fun SimpleDateFormat.safelyParseDateIfTextPresent(text: String): Date? =
    try { parse(text) } catch (e: ParseException) { null }

/** Nothing changed, so nothing is saved: the form is left, as its save button does then. */
internal fun reportVerificationFailure(fragment: EditSystemDetailsFragment) = BackPressOnSave(fragment).execute()
