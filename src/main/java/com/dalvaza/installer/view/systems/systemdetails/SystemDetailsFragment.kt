/*
 * Shows a read-only summary of one EnSystem passed in through the fragment arguments: owner or
 * host contacts, address with country and region names, owner type, voltage and phase, permit and
 * installation dates, PV module data, grid connection and third-party storage. onCreate loads the
 * countries list and the manufacturer and model maps before any view exists, so onViewCreated can
 * turn codes and ids into names as it fills the views. onViewCreated writes the basic fields, then
 * calls the section helpers in a fixed order because they share mutable flags.
 * updateInstallationDetailsVisibility sets showingInstallationDetails, which
 * updateInstallationDetailsUI and shouldShowPVModuleDetails then read, and the solar and storage
 * flags are recomputed along the way. Only the third-party storage manufacturer check runs off the
 * main thread.
 */
package com.dalvaza.installer.view.systems.systemdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.PermitDetails
import com.dalvaza.installer.databinding.FragmentSystemDetailsBinding
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Manufacturer
import com.dalvaza.installer.model.data.ManufacturerModels
import com.dalvaza.installer.model.data.Model
import com.dalvaza.installer.model.data.PVModuleType
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.EditSystemUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.sitelisting.SystemsListViewModel
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Suppress("ReplaceCallWithBinaryOperator")
@StabilityInferred(parameters = 0)
class SystemDetailsFragment : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws because it is lateinit. Most code mixes this
     * binding with requireView lookups on the same layout.
     */
    lateinit var binding: FragmentSystemDetailsBinding

    // Got this data in onCreate to display info on UI. Making sure data is already available.
    private var countriesData: CountriesResponse? = null
    /**
     * Created in onViewCreated and used only to fetch the third-party storage manufacturer list.
     */
    private lateinit var systemsViewModel: SystemsListViewModel
    /**
     * Copy of the system read from the arguments at the start of onViewCreated. If the argument is
     * missing it stays null, no section is filled, and the click handlers are still installed.
     */
    private var enSystem: EnSystem? = null
    /**
     * True when the solar block holds installation data according to
     * SystemUtils.checkIfInstallationDetailsEmpty. Both updateInstallationDetailsUI and
     * isHavingSolarOrStorageInfo write it, and storageSelected below follows the same rule for the
     * storage block.
     */
    private var solarSelected = false
    private var storageSelected = false
    /**
     * When true, solar and storage get separate cards. When false, one combined heading covers
     * both and the storage card is skipped.
     */
    private var solarAndStorageDifferent = false
    /**
     * Lookup tables loaded in onCreate. manufacturers and models are keyed by numeric id for the
     * PV module section, and manufacturerIdMap maps a name to an id for
     * IQ8DUtils.getManufacturerId.
     */
    private var manufacturers: HashMap<Int, Manufacturer>? = null
    private var models: HashMap<Int, Model>? = null
    private var manufacturerIdMap: HashMap<String, Int>? = null
    /**
     * Set by updateInstallationDetailsVisibility. It must be set before
     * updateInstallationDetailsUI and shouldShowPVModuleDetails read it.
     */
    private var showingInstallationDetails = false

    /**
     * Date-only pattern for the contract and permit dates. The hardware installation date uses the
     * 12-hour date-time pattern below, where aa adds the AM or PM marker.
     */
    private val dateFormat = DateUtils.DateFormat.get("yyyy/MM/dd")
    private val dateTimeFormat = DateUtils.DateFormat.get("yyyy/MM/dd hh:mm aa")

    companion object {
        // Stores the system under the key systemData, the same key onViewCreated reads back.
        // Changing one key without the other leaves the screen unfilled.
        fun newInstance(system: EnSystem): SystemDetailsFragment {
            val fragment = SystemDetailsFragment()
            val args = Bundle()
            args.putParcelable("systemData", system)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns false at once when both blocks are null, and then solarSelected and storageSelected
     * are left unchanged. Otherwise it overwrites both flags and returns true if either block has
     * data. For example, a null solar block with a storage block that has data gives solarSelected
     * false, storageSelected true and a result of true.
     */
    private fun isHavingSolarOrStorageInfo(enSystem: EnSystem?): Boolean {
        val solarDetails: PermitDetails.PermitDetailsConfig? = enSystem?.permitDetails?.solarDetails
        val storageDetails: PermitDetails.PermitDetailsConfig? = enSystem?.permitDetails?.storageDetails
        if (solarDetails == null && storageDetails == null) return false
        solarSelected = !SystemUtils.checkIfInstallationDetailsEmpty(solarDetails)
        storageSelected = !SystemUtils.checkIfInstallationDetailsEmpty(storageDetails)
        return solarSelected || storageSelected
    }

    /**
     * Fills the owner type, the optional voltage-and-phase row and the lease layout. It runs after
     * onViewCreated has written the owner's contact into the main fields. On a lease it replaces
     * those fields with the host's contact and moves the owner into the third-party block.
     */
    @Suppress("ReplaceCallWithBinaryOperator")
    private fun setOwnerDetails(enSystem: EnSystem, ownerType: String?) {
        val context = this.context
        val isAbGatedFor = AbGatingManager.isAbGatedFor(
            context,
            "ITK_Allow_IQ8D_Support"
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_owner_heading).text = this.getString(R.string.type)
        requireView().findViewById<AppCompatTextView>(R.id.tv_owner_details).text = ownerType
        // A missing country is passed as an empty string to both device checks.
        val country = enSystem.country ?: ""
        val isRowEnabled = DeviceUtils.shouldEnableRow(context, country)
        val isIq8dEnabled = DeviceUtils.shouldEnableIq8d(country, context)

        // The phase row needs a commercial owner type, a known voltage, and either the IQ8D check
        // together with its gate or the row check on its own. For example, a commercial system
        // with a voltage, IQ8D enabled, the gate off and the row check false hides the row.
        if (ownerType == this.getString(R.string.commercial) &&
            enSystem.systemVoltage != null && ((isIq8dEnabled && isAbGatedFor) || isRowEnabled)
        ) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_heading).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_details).visibility =
                View.VISIBLE

            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_heading).text =
                SystemHelpers.concatFiveStrings(
                    this.getString(R.string.voltage),
                    " ",
                    this.getString(R.string.and),
                    " ",
                    this.getString(R.string.phase)
                )
            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_details).text =
                enSystem.systemVoltage
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_heading).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_phase_details).visibility = View.GONE
        }

        // On a lease, the section headed owner details is the third-party block and only its email
        // row is shown. The first and last name rows stay hidden even though their text is set
        // below.
        if (enSystem.isLease) {
            requireView().findViewById<View>(R.id.tpaDivider).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_PPAHead).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_email_hint).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_email).visibility = View.VISIBLE

            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_fname_hint).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_fname).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_lname_hint).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_lname).visibility = View.GONE

            val ppa = enSystem.owner
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_fname).text =
                Utility.getValue(this.context, ppa?.firstName)
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_lname).text =
                Utility.getValue(this.context, ppa?.lastName)
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_email).text = ppa?.email

            // The main contact fields now show the host, overwriting the owner values written
            // earlier in onViewCreated, and their heading becomes host details.
            val host = enSystem.host
            requireView().findViewById<AppCompatTextView>(R.id.tv_first_name).text =
                Utility.getValue(this.context, host?.firstName)
            requireView().findViewById<AppCompatTextView>(R.id.tv_last_name).text =
                Utility.getValue(this.context, host?.lastName)
            requireView().findViewById<AppCompatTextView>(R.id.tv_email).text = Utility.getValue(this.context, host?.email)
            requireView().findViewById<AppCompatTextView>(R.id.tv_mobile).text =
                Utility.getValue(this.context, host?.phone)

            requireView().findViewById<AppCompatTextView>(R.id.tv_PPAHead).text = this.getString(R.string.owner_details)
            requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetails).text = this.getString(R.string.host_details)
        } else {
            // Not a lease: the main fields keep the owner's contact and every third-party row is
            // hidden.
            requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetails).text = this.getString(R.string.owner_details)

            requireView().findViewById<AppCompatTextView>(R.id.tv_PPAHead).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_email_hint).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_email).visibility = View.GONE

            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_fname_hint).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_fname).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_lname_hint).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tpa_lname).visibility = View.GONE
        }
    }

    /**
     * The state code must match exactly, so a null or differently cased value hides the section.
     */
    private fun updateGridConnectionDetails(state: String?) {
        if (state == "CA") {
            // Show the grid connection details for CA
            binding.gridConnetionDetails.root.visibility = View.VISIBLE
        } else {
            // Hide the grid connection details for other states
            binding.gridConnetionDetails.root.visibility = View.GONE
        }
    }

    /**
     * Fills up to two cards: one for solar, or for solar and storage combined, and one for
     * storage. It relies on showingInstallationDetails being set already. It also reads the
     * enSystem field through isHavingSolarOrStorageInfo, which recomputes the same two flags.
     */
    private fun updateInstallationDetailsUI(system: EnSystem) {
        // Config with no dates and an empty AHJ, used when a block is null so the comparison and
        // the reads below have a non-null value. Each of its fields renders as the not-available
        // text.
        val emptyConfig = PermitDetails.PermitDetailsConfig(null, "", null, null, null)
        solarSelected = !SystemUtils.checkIfInstallationDetailsEmpty(system.permitDetails?.solarDetails)
        storageSelected = !SystemUtils.checkIfInstallationDetailsEmpty(system.permitDetails?.storageDetails)
        val isInstallationDetailsMandatory = DeviceUtils
            .isPermitInstallationDetailsMandatory(requireActivity())
        // Solar and storage count as different when solar details exist and do not match
        // storage, or when solar details are missing and storage has data. A missing storage
        // block is compared as an empty config.
        solarAndStorageDifferent =
            if (system.permitDetails?.solarDetails != null)
                // The !! is covered by the null check just above. Example: solar has data and
                // storage is null, so solar is compared with the empty config. If they differ,
                // storage below becomes that empty config.
                !SystemUtils.compareSolarStorage(
                    system.permitDetails?.solarDetails!!,
                    system.permitDetails?.storageDetails ?: emptyConfig
                )
            else
                storageSelected
        // When details are mandatory and neither block holds data, the separate storage path is
        // switched off.
        if (isInstallationDetailsMandatory && !solarSelected && !storageSelected) {
            solarAndStorageDifferent = false
        }
        val solar = system.permitDetails?.solarDetails ?: emptyConfig
        // storage is null whenever the two blocks are treated as matching, and that keeps the
        // storage card below from being filled.
        val storage = if (solarAndStorageDifferent) system.permitDetails?.storageDetails ?: emptyConfig else null
        if (isHavingSolarOrStorageInfo(enSystem) && showingInstallationDetails &&
            ((solarSelected) || (!solarSelected && !storageSelected && isInstallationDetailsMandatory))
        ) {
            requireView().findViewById<View>(R.id.solarInstallationDetails).visibility = View.VISIBLE
            if (!solarAndStorageDifferent) {
                requireView().findViewById<View>(R.id.solarInstallationDetails)
                    .findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHeading)
                    .text = getString(R.string.solar_and_storage_installation_details)
            } else {
                requireView().findViewById<View>(R.id.solarInstallationDetails)
                    .findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHeading)
                    .text = getString(R.string.solar_installation_details)
            }

            // The stored dates are multiplied by 1000 before formatting, e.g. 1000000 becomes
            // 1000000000. Converting to Long first keeps the product in Long range. A null date
            // shows the not-available text.
            requireView().findViewById<View>(R.id.solarInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvContractSignedDate)
                .text = solar.contractSignedDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            // A null AHJ and an empty AHJ both show the not-available text.
            requireView().findViewById<View>(R.id.solarInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitAHJ)
                .text = solar.permitAHJ.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.solarInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitApplicationDate)
                .text = solar.permitSubmissionDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.solarInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitApprovalDate)
                .text = solar.permitCompleteDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            // Only the hardware installation date includes the time, through dateTimeFormat.
            requireView().findViewById<View>(R.id.solarInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvHardwareInstallationDate)
                .text = solar.hardwareInstallationDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateTimeFormat)
            } ?: getString(R.string.not_available)
        }
        // Needs the blocks to be treated as different (storage non-null), the section to be
        // enabled, and storage data to be present.
        if (storage != null && showingInstallationDetails && storageSelected) {
            requireView().findViewById<View>(R.id.storageInstallationDetails).visibility = View.VISIBLE
            // Both cards contain views with the same ids, so each field is looked up inside its
            // own card root. A lookup from the top-level view could reach the other card.
            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHeading)
                .text = getString(R.string.storage_installation_details)

            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvContractSignedDate)
                .text = storage.contractSignedDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitAHJ)
                .text = storage.permitAHJ.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitApplicationDate)
                .text = storage.permitSubmissionDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvPermitApprovalDate)
                .text = storage.permitCompleteDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateFormat)
            } ?: getString(R.string.not_available)
            requireView().findViewById<View>(R.id.storageInstallationDetails)
                .findViewById<AppCompatTextView>(R.id.tvHardwareInstallationDate)
                .text = storage.hardwareInstallationDate?.let {
                DateUtils.formatDateToString(it.toLong() * 1000, dateTimeFormat)
            } ?: getString(R.string.not_available)
        }
    }

    /**
     * Starts at true, and any one of three checks turns it off. Those checks are an address
     * country other than US (a null country does not count), an owner type other than residential,
     * or the site permit gate being off. For example, a residential US system with the gate on
     * keeps it true, while a commercial one sets it false.
     */
    private fun updateInstallationDetailsVisibility(ownerType: String?) {
        showingInstallationDetails = true
        val country = enSystem?.address?.country
        if (country != null && country != "US") {
            showingInstallationDetails = false
        }
        // Currently supported for residential systems only.
        if (ownerType != this.getString(R.string.residential)) {
            showingInstallationDetails = false
        }
        if (!AbGatingManager.isAbGatedFor(
                this.activity,
                "ITK_Allow_Site_Permit_And_Installation"
            )
        ) {
            showingInstallationDetails = false
        }
    }

    /**
     * When shouldShowPVModuleDetails is false, hides the PV section and the grid connection
     * divider and returns early. Otherwise it resolves ids through the maps loaded in onCreate and
     * shows the not-available text at each missing step. ownerType is not read here.
     */
    private fun updatePVModuleInformation(enSystem: EnSystem, ownerType: String?) {
        val shouldShowPVModuleDetails = shouldShowPVModuleDetails()

        if (!shouldShowPVModuleDetails) {
            binding.pvModuleDetails.root.visibility = View.GONE
            binding.gridConnetionDetails.divider.visibility = View.GONE
            return
        } else {
            binding.gridConnetionDetails.divider.visibility = View.VISIBLE
        }

        requireView().findViewById<View>(R.id.pvModuleDetails)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.pvModuleDetails)
            ?.findViewById<AppCompatTextView>(R.id.tv_manufacturer_name)
            ?.apply {
                // An id of -1 takes the manufacturer name stored on the system, and null gives not
                // available. Any other id is looked up in manufacturers, and an id missing from
                // the map also gives not available.
                val manufacturerId = IQ8DUtils.getManufacturerId(enSystem, manufacturerIdMap)
                text = when (manufacturerId) {
                    "-1".toInt() -> enSystem.pvManufacturerName
                        ?: getString(R.string.not_available)

                    null -> getString(R.string.not_available)
                    else -> manufacturers?.get(manufacturerId)?.name
                        ?: getString(R.string.not_available)
                }
            }

        requireView().findViewById<View>(R.id.pvModuleDetails)
            ?.findViewById<AppCompatTextView>(R.id.tv_model_name)
            ?.apply {
                // Models follow the same scheme, with -2 taking the model name stored on the
                // system.
                val modelId = IQ8DUtils.getModelId(enSystem)
                text = when (modelId) {
                    "-2".toInt() -> enSystem.pvModelName
                        ?: getString(R.string.not_available)

                    null -> getString(R.string.not_available)
                    else -> models?.get(modelId)?.modelName
                        ?: getString(R.string.not_available)
                }
            }
        requireView().findViewById<View>(R.id.pvModuleDetails)
            ?.findViewById<AppCompatTextView>(R.id.tv_module_type)
            ?.apply {
                text = PVModuleType.getString(enSystem.pvModuleType)
                    ?: getString(R.string.not_available)
            }
        requireView().findViewById<View>(R.id.pvModuleDetails)
            ?.findViewById<AppCompatTextView>(R.id.tv_module_power_rating)
            ?.apply {
                // The formatted rating gets a space and the watt unit string appended. A null
                // result from the formatter gives not available.
                text = EditSystemUtils.formatPvModulePowerRating(enSystem.pvModulePowerRatingDouble)
                    ?.let { "$it ${getString(R.string.unitW)}" } ?: getString(R.string.not_available)
            }
    }

    /**
     * Loads reference data before any view exists so onViewCreated can map country, region,
     * manufacturer and model codes to names. requireActivity needs the fragment to be attached,
     * which holds in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        countriesData = NetworkUtility.fetchCountries(context)
        manufacturers = ManufacturerModels.getManufacturers(requireActivity())
        models = ManufacturerModels.getModels(requireActivity())
        manufacturerIdMap = ManufacturerModels.getManufacturerIds(requireActivity())
        Timber.i("Entering Screen -> SystemDetailsFragment")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        binding = FragmentSystemDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * When the host is MainActivity, asks it to refresh the system status as this screen goes
     * away.
     */
    override fun onDestroy() {
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
        Timber.i("Exiting Screen -> SystemDetailsFragment")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment.
        systemsViewModel = ViewModelProvider(this).get(SystemsListViewModel::class.java)
        arguments?.getParcelable<EnSystem>("systemData")?.let {
            enSystem = it
            // Editing is offered only when isPrivileged is exactly true; null hides it. The click
            // handler below is attached either way.
            requireView().findViewById<AppCompatTextView>(R.id.tv_edit).visibility =
                if (it.isPrivileged == true) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_system_name).apply {
                text = it.systemName
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_installer_id).apply {
                // The text is set only when isNullOrBlankOrNaOrNullString rejects the reference;
                // otherwise the layout's default text stays.
                if (!isNullOrBlankOrNaOrNullString(it.reference)) text = it.reference.toString()
            }

            requireView().findViewById<AppCompatTextView>(R.id.tv_NMIId).apply {
                // A blank NMI hides the row for systems outside AU, while AU systems keep the
                // empty row visible.
                if (!isNullOrBlankOrNaOrNullString(it.nmi)) text = it.nmi.toString()
                else if (it.address?.country != "AU") {
                    visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_NMIId_label).visibility =
                        View.GONE
                }
            }

            // The owner's contact goes into the main fields first. setOwnerDetails may overwrite
            // them with the host's contact for lease systems.
            val owner = it.owner
            requireView().findViewById<AppCompatTextView>(R.id.tv_first_name).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, owner?.firstName)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_last_name).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, owner?.lastName)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_email).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, owner?.email)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_mobile).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, owner?.phone)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_street1).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, it.address?.street1)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_street2).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, it.address?.street2)
            }

            // The state row starts hidden. It is shown only when a region of the matching country
            // has the system's state code.
            requireView().findViewById<AppCompatTextView>(R.id.tv_state_label).apply {
                visibility = View.GONE
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_state).apply {
                visibility = View.GONE
            }

            (countriesData?.countries ?: arrayListOf())
                .forEach { country: CountriesResponse.Country? ->
                    if (country != null) {
                        // Every country is scanned because forEach cannot break. The matching one
                        // sets the country name, and the region loop stops at the first matching
                        // code. If the countries did not load, the list is empty and the country
                        // and state keep their defaults.
                        if (country.code == it.address?.country) {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_country).apply {
                                text = Utility.getValue(this@SystemDetailsFragment.context, country.name)
                            }
                            val regions = country.regions
                            if (!regions.isNullOrEmpty()) {
                                for (region in regions) {
                                    if (region?.code == it.address?.state) {
                                        requireView().findViewById<AppCompatTextView>(R.id.tv_state)
                                            .apply {
                                                text = Utility.getValue(this@SystemDetailsFragment.context, region?.name)
                                            }
                                        requireView().findViewById<AppCompatTextView>(R.id.tv_state_label).apply {
                                            visibility = View.VISIBLE
                                        }
                                        requireView().findViewById<AppCompatTextView>(R.id.tv_state).apply {
                                            visibility = View.VISIBLE
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            requireView().findViewById<AppCompatTextView>(R.id.tv_city).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, it.address?.city)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_zip_code).apply {
                text = Utility.getValue(this@SystemDetailsFragment.context, it.address?.postalCode)
            }

            // systemType is compared with the lowercase enum names, so residential maps to the
            // residential label. Any other value, including null, gives the na label.
            val systemType = it.systemType
            val ownerType = when {
                systemType == Constants.OwnerType.RESIDENTIAL.name.toLowCase() -> this.getString(R.string.residential)
                systemType == Constants.OwnerType.COMMERCIAL.name.toLowCase() -> this.getString(R.string.commercial)
                systemType == Constants.OwnerType.OTHER.name.toLowCase() -> this.getString(R.string.other)
                else -> this.getString(R.string.na)
            }

            // The order matters. setOwnerDetails runs after the owner fields are written, and
            // updateInstallationDetailsVisibility runs before the two sections that read
            // showingInstallationDetails.
            setOwnerDetails(it, ownerType)
            updateInstallationDetailsVisibility(ownerType)
            updateInstallationDetailsUI(it)
            updatePVModuleInformation(it, ownerType)
            updateGridConnectionDetails(it.address?.state)
            // A null grid connection type shows the literal NA.
            binding.gridConnetionDetails.tvGridConnectionStatus.text =
                it.gridConnectionType?.value ?: "NA"
            binding.thirdPartyStorage.apply {
                // Third-party storage uses the same visibility rule as the PV module section.
                root.visibility =
                    if (shouldShowPVModuleDetails()) View.VISIBLE else View.GONE
                if (root.isVisible) {
                    tvThirdPartyStorageState.text =
                        getString(if (it.hasThirdPartyStorageSystem == true) R.string.yes else R.string.no)
                    val storageManufacturerName = it.thirdPartyStorageManufacturerName
                    // The remote list is checked only when a third-party system is reported and a
                    // manufacturer name exists. Otherwise only the yes or no state is shown.
                    if (!storageManufacturerName.isNullOrEmpty() && it.hasThirdPartyStorageSystem == true) {

                        // The list is fetched on the IO dispatcher in the fragment's
                        // lifecycleScope, which cancels the work when the fragment is destroyed.
                        // The profile country defaults to an empty string.
                        context?.let { contextSafe ->
                            lifecycleScope.launch(Dispatchers.IO) {
                                systemsViewModel.getThirdPartyStorageDeviceList(
                                    contextSafe,
                                    Profile.createInstance(context)?.profileCountry ?: ""
                                )
                                    ?.contains(storageManufacturerName).let {
                                    // Views are updated only back on Main. it is true when the
                                    // name is in the list. A false result or a null list both take
                                    // the other branch, which shows others together with the
                                    // entered name.
                                    withContext(Dispatchers.Main) {
                                        if (it == true) {
                                            binding.thirdPartyStorage.groupTPSManufacturerPresent.visibility =
                                                View.VISIBLE
                                            binding.thirdPartyStorage.tvThirdPartyStorageManufacturerState.text =
                                                storageManufacturerName
                                        } else {
                                            binding.thirdPartyStorage.groupTPSManufacturerOther.visibility =
                                                View.VISIBLE
                                            binding.thirdPartyStorage.tvThirdPartyStorageManufacturerState.text =
                                                getString(R.string.others)
                                            binding.thirdPartyStorage.tvThirdPartyStorageManufacturerNameState.text =
                                                storageManufacturerName
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // Logs the tap, then opens the edit screen only when a system was loaded and the host is
        // MainActivity.
        requireView().findViewById<AppCompatTextView>(R.id.tv_edit).setOnClickListener {
            AnalyticsUtil.getInstance()
                .logEvent(context, "systemDetails_edit_tapped", null)
            if (activity is MainActivity) {
                enSystem?.let { (activity as MainActivity).addEditSystemDetailsFragment(it) }
            }
        }
        // The help video icon shows only when the video gate is on.
        if ((!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO"))) {
            requireView().findViewById<View>(R.id.help_video_iv).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.help_video_iv).visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.help_video_iv).setOnClickListener {
            requireContext().apply {
                // A non-null result from checkAPMode blocks the video with a toast. Otherwise the
                // video library opens with the system-details tag.
                if (EnvoyHelper.checkAPMode(this, enSystem?.envoys) != null) {
                    Utility.showSingleToast(this, this.getString(R.string.video_not_available_in_ap_mode))
                } else {
                    UIUtils.loadVideoLibraryFragment(
                        activity,
                        DefaultTagMappingEnum.SYSTEM_DETAILS_SCREEN.id
                    )
                }
            }
        }
    }

    /**
     * True when either block holds installation data or the installation section is off. For
     * example, a non-US system gives true and shows the PV data. A US residential system with the
     * gate on and no permit blocks gives false and hides it. Each call also refreshes
     * solarSelected and storageSelected when a block exists.
     */
    private fun shouldShowPVModuleDetails(): Boolean {
        return isHavingSolarOrStorageInfo(enSystem) || !showingInstallationDetails
    }
}
