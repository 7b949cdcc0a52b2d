package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Address
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.Owner
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SystemsListViewModel
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
    BottomOptionsSheet.BottomOptionsSelected {

    private var systemsViewModel: SystemsListViewModel? = null
    private var create = true

    private var currentState: String? = null
    private var currentZalleRio: String? = null
    private var currentZalleRioUnique: String? = null

    private var ownerType = ""
    private var currentCountry: String? = null

    private var savedGrid: String? = null

    override fun onBottomOptionsSelected(type: Int, data: Option?, position: Int) {
        // A null option, or one that is not an OptionItem cast to null, ends the callback with no
        // change to any field.
        val item = (data as BottomOptionsSheet.OptionItem?) ?: return
        // The type codes match the ids passed to BottomOptionsSheet.newInstance: 1 is owner type
        // (opened below), 2 country, 3 state, 5 grid profile. Any other code is ignored.
        when (type) {
            1 -> {
                ownerType = item.option
                updateOwnerTypeTextView()
                updateInstallationDetailsVisibility()
            }

            2 -> {
                // If different country update state
                if (currentCountry != item.option) {
                    // The state is cleared only when the country actually changes, so picking the
                    // same country again keeps the state already chosen.
                    currentState = null
                    view?.findViewById<CustomEditText>(R.id.etState)?.setText(null)
                }
                currentCountry = item.option
                updateInstallationDetailsVisibility()
                view?.findViewById<CustomEditText>(R.id.etCountry)?.setText(currentCountry)

                // Check country has states, set the layout to gone else visible
                val country = countriesData?.getCountry(currentCountry)
                // A country that is not found (null) leaves the state field visible. It is hidden
                // only when the regions list is present and empty.
                if (country?.regions?.isEmpty() == true) {
                    view?.findViewById<TextInputLayout>(R.id.tilState)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<TextInputLayout>(R.id.tilState)?.visibility =
                        View.VISIBLE
                }
            }

            3 -> {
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

    companion object {
        @JvmStatic
        fun newInstance(bean: EnSystem?, showZalleRioPopup: Boolean = false) =
            EditSystemDetailsFragment().apply {
                // Both arguments are optional. A null bean means no updateUI call, and a missing
                // SHOW_GRID_POPUP flag reads as false.
                arguments = Bundle().apply {
                    putParcelable("systemData", bean)
                    putBoolean(
                        "SHOW_GRID_POPUP",
                        showZalleRioPopup
                    ) // True || False if the fragment should show the grid profile selection automatically
                }
            }
    }

    var countriesData: CountriesResponse? = null
    var country: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Log event
        Timber.i(EditSystemDetailsFragment::class.java.simpleName, "Systems details screen started")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_system_details, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
        // Cancels the fragment's own CoroutineScope. The CoroutineScope(Dispatchers.IO) instances
        // launched in onViewCreated are separate scopes and are not cancelled by this call.
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SystemsListViewModel and callbacks
        systemsViewModel = ViewModelProviders.of(this).get(SystemsListViewModel::class.java)

        systemsViewModel?.isLoading?.observe(viewLifecycleOwner) { loading ->
            showProgressView(loading)
        }

        systemsViewModel?.mErrorMessage?.observe(viewLifecycleOwner) { errorMessage ->
            showFormError(errorMessage)
        }
        systemsViewModel?.networkError?.observe(viewLifecycleOwner) { error ->
            error?.let {
                setError(
                    getString(R.string.message_network_error),
                    getString(R.string.action_retry)
                ) {
                    sendData()
                }
            }
        }
        systemsViewModel?.apiError?.observe(viewLifecycleOwner) { error ->
            error?.let { showFormError(it) }
        }
        // The form error is cleared on every emission, including null. Only a non-null result
        // shows success and closes the screen.
        systemsViewModel?.createSystemApiStatus?.observe(viewLifecycleOwner) { data ->
            clearFormError()
            data?.let {
                showFormSuccess(getString(R.string.message_system_shared))
                requireActivity().onBackPressed()
            }
        }
        systemsViewModel?.createSystemOfflineStatus?.observe(viewLifecycleOwner) { data ->
            data?.let {
                // data.first being true means no success message is shown and the screen stays
                // open.
                if (!data.first) {
                    showFormSuccess(getString(R.string.message_system_added))
                    requireActivity().onBackPressed()
                }
            }
        }
        systemsViewModel?.gridProfiles?.observe(viewLifecycleOwner) { data ->
            if (data?.first != null && data.first!!.isEmpty()) {
                setNoMoreData(getString(R.string.message_no_system_config))
            }
        }
        systemsViewModel?.userProfile?.observe(viewLifecycleOwner) { data ->
            data?.let {
                updateInstallationDetailsVisibility()
            }
        }

        // Residential is the default owner type until the user picks another one in the sheet.
        ownerType = getString(R.string.residential)

        // Fetch countries data
        CoroutineScope(Dispatchers.IO).launch {
            // Runs off the main thread. countriesData stays null until this returns, so a country
            // picked earlier finds no regions and the state field is left visible.
            countriesData = NetworkUtility.fetchCountries(context)

            // Get default grid profile
            val preferencesManager = PreferencesManager.getInstance(context)
            savedGrid = preferencesManager?.defaultZalleRio
        }

        activity?.let {
            // savedGrid is assigned inside an IO coroutine launched just above, so on a first run
            // it is usually still null here and this branch is skipped. It only takes effect when
            // the property already held a value before this method ran.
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
            view.findViewById<CustomToolbar>(R.id.tbSystemDetails).apply {
                addHeaderTitles(getString(R.string.system_details))
                setNavigationIcon(R.drawable.ic_back)
                setNavigationOnClickListener {
                    // Back navigation goes through a force-close alert rather than popping the
                    // fragment directly.
                    showForceCloseAlert("Edit System Details")
                }
            }

            // Set owner type text view hint
            requireView().findViewById<TextInputLayout>(R.id.tilOwnerType).hint =
                "${getString(R.string.owner).replace(":", " ")}${getString(R.string.type)}"

            // On owner type click
            requireView().findViewById<CustomEditText>(R.id.etOwnerType).setOnClickListener {
                val bottomSheetDialogFragment =
                    BottomOptionsSheet
                        .newInstance(
                            1,
                            "${getString(R.string.owner)} ${getString(R.string.type)}",
                            getString(R.string.select_type_message),
                            arrayListOf(
                                BottomOptionsSheet.OptionItem("", getString(R.string.commercial)),
                                BottomOptionsSheet.OptionItem("", getString(R.string.residential))
                            )
                        )
                bottomSheetDialogFragment.show(childFragmentManager, bottomSheetDialogFragment.tag)
            }

            // These delayed calls run 500 ms after the view is created, once data posted by the
            // ViewModel and the argument-driven updateUI may have landed. The same 500 ms delay is
            // used for each post below, so they run in the order they were posted.
            view.postDelayed({
                updateOwnerTypeTextView()
                updateInstallationDetailsVisibility()
            }, 500)
        }

        // Fetch grid profiles and the user profile
        activity?.application?.let {
            val database = (it as? ITKApplication)?.databaseHelper
            database?.let { db ->
                systemsViewModel?.getGridProfilesList(db)

                systemsViewModel?.apply {
                    // The result arrives through the userProfile observer above, which re-runs
                    // updateInstallationDetailsVisibility.
                    systemsRepo.fetchProfile(getApplication())
                }
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa)
            .setOnCheckedChangeListener { _, isChecked ->
                switchCustomerType(isChecked)
            }

        requireView().findViewById<Button>(R.id.btSave).setOnClickListener {
            sendData()
        }

        // Enable for long press to fill data
        DevPreferencesManager.getInstance(context)?.apply {
            // The long-press fill is wired only when the developer preference is on. Returning
            // true consumes the long press so no click follows.
            if (this.enableAutoFill) {
                requireView().findViewById<Button>(R.id.btSave).setOnLongClickListener {
                    // Test Data
                    val sisterGrid1 = PreferencesManager.getInstance(context)?.defaultZalleRio
                    val zalleRio =
                        sisterGrid1?.let {
                            ServerHelper.gson.fromJson(
                                it,
                                GridProfilesResponse.ZalleRio::class.java
                            )
                        }
                    // Example: a time of 14:05 on 3 March in an English locale gives "03-March
                    // 02:05". The 12-hour pattern carries no AM/PM marker.
                    val timeStamp: String = SimpleDateFormat(
                        "dd-MMMM hh:mm",
                        Locale.getDefault()
                    ).format(Date(System.currentTimeMillis()))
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
                    // The JSON template gives every list and count field an empty or zero default.
                    // The fields that follow are then overwritten before updateUI.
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
                    updateUI(enSystem)
                    true
                }
            }
        }

        view.postDelayed({
            updateInstallationDetailsVisibility()
        }, 500)

        arguments?.getParcelable<EnSystem>("systemData")?.let {
            // Show loading progress
            val message = getString(R.string.loading)
            // The dialog is shown at once, while updateUI runs 500 ms later. The dialog is
            // expected to be dismissed after that update.
            Utility.showProgresDialog(requireActivity(), message)
            // Update UI
            view.postDelayed({
                updateUI(it)
            }, 500)
        }

        if (arguments?.getBoolean("SHOW_GRID_POPUP") == true) {
            view.postDelayed(
                {
                    // Scrolls to the bottom first so the grid profile field is in view before its
                    // popup opens.
                    this.view?.findViewById<NestedScrollView>(R.id.nsvEditSystems)
                        ?.fullScroll(View.FOCUS_DOWN)
                    launchZalleRioSelectionPopup()
                }, 500
            )
        }

        view.postDelayed({
            updateOwnerTypeTextView()
        }, 500)
    }

    fun sendErrorData(message: String): Pair<Boolean, String> {
        // Always returns false paired with the given message.
        return Pair(false, message)
    }

}
