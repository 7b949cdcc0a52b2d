/*
 * Shows one system's details, read from the "systemData" parcelable argument, in a fixed layout:
 * contact fields, address with country and region names, owner type, voltage and phase, and solar
 * and storage installation details. onCreate loads the country list, and onViewCreated later uses
 * it to turn address codes into names. onViewCreated also stores the system in enSystem, which the
 * edit click listener passes on. The requested profile name is read from the local database on an
 * IO coroutine and written to the view on the main thread. onDestroy asks MainActivity to refresh
 * system status.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.PermitDetails
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SystemDetailsFragment : Fragment() {
    /**
     * Public so SystemDetailsClickListener can hand it to the edit screen. It stays null when
     * there are no arguments or no "systemData" parcelable.
     */
    var enSystem: EnSystem? = null
    private var countriesData: CountriesResponse? = null
    /**
     * Set to true in onViewCreated, then cleared if the address country is not "US", the owner
     * type is not residential, or the gated flag allowSitePermit is false.
     */
    private var showingInstallationDetails: Boolean = false
    /**
     * These two flags are true when the matching permit block is not empty according to
     * SystemUtils.checkIfInstallationDetailsEmpty. They decide which installation blocks appear.
     */
    private var solarSelected: Boolean = false
    private var storageSelected: Boolean = false
    /**
     * Both formats use the device locale. Permit timestamps are multiplied by 1000 before
     * formatting, so they are treated as seconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    /**
     * Uses a 12-hour clock with an AM/PM marker and is used only for the hardware installation
     * date and time.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
    /**
     * True when any compared permit field differs between solar and storage. It picks one combined
     * installation block or two separate ones.
     */
    private var solarAndStorageDifferent: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded here, before onViewCreated reads it. If it is null, the country loop runs over an
        // empty list, tvCountry keeps its layout text and the state views stay hidden.
        countriesData = NetworkUtility.fetchCountries(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_system_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments or no system, none of the fields below are filled; only the back and
        // edit listeners at the end are set.
        arguments?.let {system ->
            val enSystem: EnSystem? = system.getParcelable("systemData")
            enSystem?.let {system ->
                this.enSystem = system
                // The edit link shows only when isPrivileged is exactly true, so a null value
                // hides it.
                requireView().findViewById<AppCompatTextView>(R.id.tvEdit).visibility = if (system.isPrivileged == true) View.VISIBLE else View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvSystemName).text = system.systemName
                // Set only when reference is non-null and not the literal text "null"; otherwise
                // the layout's text remains.
                if (system.reference != null && system.reference != "null") requireView().findViewById<AppCompatTextView>(R.id.tvInstallerId).text = system.reference.toString()
                // Each contact field treats null, empty and the literal "null" the same way and
                // shows not_available. For leased systems these owner values are overwritten with
                // host values further down.
                requireView().findViewById<AppCompatTextView>(R.id.tvFirstName).text = if (system.owner?.firstName == null || system.owner?.firstName == "null" || system.owner?.firstName == "") getString(R.string.not_available) else system.owner?.firstName
                requireView().findViewById<AppCompatTextView>(R.id.tvLastName).text = if (system.owner?.lastName == null || system.owner?.lastName == "null" || system.owner?.lastName == "") getString(R.string.not_available) else system.owner?.lastName
                requireView().findViewById<AppCompatTextView>(R.id.tvEmail).text = if (system.owner?.email == null || system.owner?.email == "null" || system.owner?.email == "") getString(R.string.not_available) else system.owner?.email
                requireView().findViewById<AppCompatTextView>(R.id.tvMobile).text = if (system.owner?.phone == null || system.owner?.phone == "null" || system.owner?.phone == "") getString(R.string.not_available) else system.owner?.phone
                system.address.let {address ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvStreet1).text = if (address?.street1 == null || address?.street1 == "null" || address?.street1 == "") getString(R.string.not_available) else address?.street1
                    requireView().findViewById<AppCompatTextView>(R.id.tvStreet2).text = if (address?.street2 == null || address?.street2 == "null" || address?.street2 == "") getString(R.string.not_available) else address?.street2
                    // State and its label start hidden. They become visible only when the address
                    // country matches a country that has a region whose code equals the address
                    // state.
                    requireView().findViewById<AppCompatTextView>(R.id.tvState).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvStateLabel).visibility = View.GONE
                    // Scans every country without breaking out, so if two entries share the
                    // address code, the later entry's name and regions are applied last.
                    for (country: CountriesResponse.Country? in countriesData?.countries ?: arrayListOf()) {
                        if (country != null && country.code == address?.country) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvCountry).text = if (country.name == null || country.name == "null" || country.name == "") getString(R.string.not_available) else country.name
                            if (!country.regions.isNullOrEmpty()) {
                                for (region: CountriesResponse.Country.Region? in country.regions ?: arrayListOf()) {
                                    // The break stops at the first region whose code equals the
                                    // address state.
                                    if (region?.code == address?.state) {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvState).text = if (region?.name == null || region.name == "null" || region.name == "") getString(R.string.not_available) else region.name
                                        requireView().findViewById<AppCompatTextView>(R.id.tvState).visibility = View.VISIBLE
                                        requireView().findViewById<AppCompatTextView>(R.id.tvStateLabel).visibility = View.VISIBLE
                                        break
                                    }
                                }
                            }
                        }
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tvCity).text = if (address?.city == null || address?.city == "null" || address?.city == "") getString(R.string.not_available) else address?.city
                    requireView().findViewById<AppCompatTextView>(R.id.tvZipCode).text = if (address?.postalCode == null || address?.postalCode == "null" || address?.postalCode == "") getString(R.string.not_available) else address?.postalCode
                }
                // requestedProfile is the id passed to getZalleRioById. The result is the name
                // plus the version in parentheses, e.g. name "A" with version "2" gives "A(2)". A
                // missing row gives the text "null", which is shown as not_available below.
                // Without an ITKApplication or a profile id the result is null.
                CoroutineScope(Dispatchers.IO).launch {
                    val profileName = withContext(Dispatchers.IO) {
                        system.requestedProfile?.let {profileId ->
                            var result: String? = null
                            (activity?.application as? ITKApplication)?.databaseHelper?.let {databaseHelper ->
                                val zalleRio = databaseHelper.zalleRioDao().getZalleRioById(profileId)
                                result = "${zalleRio?.name}${if (zalleRio?.version != null) "(${zalleRio.version})" else ""}"
                            }
                            result
                        }
                    }
                    // The text is set on the main thread. view and context are null-checked
                    // because they may be gone by then, and "NA" is shown when there is no
                    // context.
                    CoroutineScope(Dispatchers.Main).launch {
                        view?.findViewById<AppCompatTextView>(R.id.tvZalleRio)?.text = context?.let { if (profileName == null || profileName == "null" || profileName == "") it.getString(R.string.not_available) else profileName } ?: "NA"
                    }
                    // The resolved name is also kept on the system object; this assignment runs on
                    // the IO coroutine.
                    system.requestedProfileName = profileName
                }

                // Compares the raw type with each OwnerType name lowercased in the device locale,
                // e.g. "commercial". Any other value shows the na string. Later checks compare
                // against this localized label.
                val systemType: String =
                    if (system.systemType == Constants.OwnerType.RESIDENTIAL.name.lowercase(Locale.getDefault())) getString(R.string.residential)
                    else if (system.systemType == Constants.OwnerType.COMMERCIAL.name.lowercase(Locale.getDefault())) getString(R.string.commercial)
                    else if (system.systemType == Constants.OwnerType.OTHER.name.lowercase(Locale.getDefault())) getString(R.string.other)
                    else getString(R.string.na)

                // Defaults to false when preferences, gated features or their output are missing.
                val allowIQ8DSupport = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowIQ8DSupport ?: false

                requireView().findViewById<AppCompatTextView>(R.id.tvOwnerHeading).text = "${getString(R.string.owner).replace(":", " ")}${getString(R.string.type)}"
                requireView().findViewById<AppCompatTextView>(R.id.tvOwnerDetails).text = systemType
                // Voltage and phase appear only for commercial systems that have a voltage and
                // have the flag on. The exact value "240 V/120  V1-Phase", with two spaces, shows
                // a localized string; any other value is shown as is.
                if (systemType == getString(R.string.commercial) && system.systemVoltage != null && allowIQ8DSupport) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPhaseHeading).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPhaseDetails).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPhaseHeading).text = "${getString(R.string.voltage)} ${getString(R.string.and)} ${getString(R.string.phase)}"
                    if (system.systemVoltage == "240 V/120  V1-Phase") {
                        requireView().findViewById<AppCompatTextView>(R.id.tvPhaseDetails).text = getString(R.string.iq8d_240v_1phase)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvPhaseDetails).text = system.systemVoltage
                    }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPhaseHeading).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPhaseDetails).visibility = View.GONE
                }


                // For leased systems the owner's name and email move into the TPA block. The main
                // contact fields and their heading switch to the host.
                if (system.isLease) {
                    requireView().findViewById<View>(R.id.tpaDivider).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPPAHead).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaEmailHint).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaEmail).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaFnameHint).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaFname).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaLnameHint).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaLname).visibility = View.VISIBLE

                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaFname).text = if (system.owner?.firstName == null || system.owner?.firstName == "null" || system.owner?.firstName == "") getString(R.string.not_available) else system.owner?.firstName
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaLname).text = if (system.owner?.lastName == null || system.owner?.lastName == "null" || system.owner?.lastName == "") getString(R.string.not_available) else system.owner?.lastName
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaEmail).text = system.owner?.email

                    requireView().findViewById<AppCompatTextView>(R.id.tvFirstName).text = if (system.host?.firstName == null || system.host?.firstName == "null" || system.host?.firstName == "") getString(R.string.not_available) else system.host?.firstName
                    requireView().findViewById<AppCompatTextView>(R.id.tvLastName).text = if (system.host?.lastName == null || system.host?.lastName == "null" || system.host?.lastName == "") getString(R.string.not_available) else system.host?.lastName
                    requireView().findViewById<AppCompatTextView>(R.id.tvEmail).text = if (system.host?.email == null || system.host?.email == "null" || system.host?.email == "") getString(R.string.not_available) else system.host?.email
                    requireView().findViewById<AppCompatTextView>(R.id.tvMobile).text = if (system.host?.phone == null || system.host?.phone == "null" || system.host?.phone == "") getString(R.string.not_available) else system.host?.phone

                    requireView().findViewById<AppCompatTextView>(R.id.tvPPAHead).text = "${getString(R.string.owner).replace(":", " ")}${getString(R.string.details)}"
                    requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetails).text = getString(R.string.host_details)
                }else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPersonalDetails).text = "${getString(R.string.owner).replace(":", " ")}${getString(R.string.details)}"
                    requireView().findViewById<View>(R.id.tpaDivider).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPPAHead).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaEmailHint).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaEmail).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaFnameHint).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaFname).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaLnameHint).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvTpaLname).visibility = View.GONE
                }

                //Permit Details
                showingInstallationDetails = true

                this.enSystem?.let {enSystem ->
                    enSystem.address?.let {address ->
                        address.country?.let {country ->
                            if (country != "US") showingInstallationDetails = false
                        }
                    }
                }

                if (systemType != getString(R.string.residential)) showingInstallationDetails = false

                PreferencesManager.getInstance(requireActivity())?.abGatedFeatures?.let {
                    it.output?.let {
                        if (!it.allowSitePermit) showingInstallationDetails = false
                    }
                }

                // Used whenever permitDetails or one side is null. Comparisons then see null dates
                // and an empty AHJ, and the solar block shows not_available.
                val emptyDetails = PermitDetails.PermitDetailsConfig(null, "", null, null, null)
                var storageDetails: PermitDetails.PermitDetailsConfig? = emptyDetails

                this.solarSelected = !SystemUtils.checkIfInstallationDetailsEmpty(system.permitDetails?.solarDetails)
                this.storageSelected = !SystemUtils.checkIfInstallationDetailsEmpty(system.permitDetails?.storageDetails)

                // A missing app config counts as mandatory.
                val permitDetailsMandatory = ITKAppConfig.createInstance(requireActivity())?.isPermitDetailsMandatory ?: true
                Timber.i("Is Installation Details Mandatory? %s", permitDetailsMandatory)
                // Solar and storage are shown separately when any of their dates or the AHJ differ
                solarAndStorageDifferent = (system.permitDetails?.solarDetails ?: emptyDetails).let { solar ->
                    val storage = system.permitDetails?.storageDetails ?: emptyDetails
                    solar.contractSignedDate != storage.contractSignedDate ||
                        solar.permitAHJ != storage.permitAHJ ||
                        solar.permitCompleteDate != storage.permitCompleteDate ||
                        solar.permitSubmissionDate != storage.permitSubmissionDate ||
                        solar.hardwareInstallationDate != storage.hardwareInstallationDate
                }
                // When details are mandatory and neither side has data, the single combined block
                // is used.
                if (permitDetailsMandatory && !solarSelected && !storageSelected) {
                    solarAndStorageDifferent = false
                }

                // Equal solar and storage values give one block titled "Solar & Storage";
                // otherwise the solar block is titled with solar only.
                val deviceType = if (!solarAndStorageDifferent) "${getString(R.string.solar)} & ${getString(R.string.storage)}" else getString(R.string.solar)

                val solarDetails = system.permitDetails?.solarDetails ?: emptyDetails
                // Set to null when the two sides are combined, so the storage block stays hidden.
                // When they differ but storage data is missing, it keeps the empty config, and
                // storageSelected being false then hides the block.
                if (solarAndStorageDifferent) system.permitDetails?.storageDetails?.let { storageDetails = it } else storageDetails = null
                // Shows when installation details are allowed and solar has data, or when neither
                // side has data but details are mandatory. In that second case every field reads
                // not_available.
                if (showingInstallationDetails && ((solarSelected) || (!solarSelected && !storageSelected && permitDetailsMandatory))) {
                    (requireView().findViewById<View>(R.id.solarInstallationDetails)).apply {
                        visibility = View.VISIBLE
                        (findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHeading)).text = "$deviceType ${getString(R.string.installation_details)}"
                        (findViewById<AppCompatTextView>(R.id.tvContractSignedDate)).text = solarDetails.contractSignedDate?.let {
                            // Multiplying by 1000 turns stored seconds into the milliseconds
                            // SimpleDateFormat expects; null shows not_available.
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        // Both null and empty AHJ values show not_available.
                        findViewById<AppCompatTextView>(R.id.tvPermitAHJ).text = ((solarDetails.permitAHJ?.ifEmpty {
                            getString(R.string.not_available)
                        } ?: getString(R.string.not_available)))
                        findViewById<AppCompatTextView>(R.id.tvPermitApplicationDate).text = solarDetails.permitSubmissionDate?.let {
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        (findViewById<AppCompatTextView>(R.id.tvPermitApprovalDate)).text = solarDetails.permitCompleteDate?.let {
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        (findViewById<AppCompatTextView>(R.id.tvHardwareInstallationDate)).text = solarDetails.hardwareInstallationDate?.let {
                            // Unlike the other dates, this one includes the time.
                            dateTimeFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                    }
                }


                // Example: empty solar with filled storage makes the two sides differ, so the
                // solar block is hidden unless details are mandatory, and this storage block
                // shows.
                if (storageDetails != null && showingInstallationDetails && storageSelected) {
                    (requireView().findViewById<View>(R.id.storageInstallationDetails)).apply {
                        visibility = View.VISIBLE
                        (findViewById<AppCompatTextView>(R.id.tvInstallationDetailsHeading)).text = "${getString(R.string.storage)} ${getString(R.string.installation_details)}"
                        (findViewById<AppCompatTextView>(R.id.tvContractSignedDate)).text = storageDetails?.contractSignedDate?.let {
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        findViewById<AppCompatTextView>(R.id.tvPermitAHJ).text = ((storageDetails?.permitAHJ?.ifEmpty {
                            getString(R.string.not_available)
                        } ?: getString(R.string.not_available)))
                        findViewById<AppCompatTextView>(R.id.tvPermitApplicationDate).text = storageDetails?.permitSubmissionDate?.let {
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        (findViewById<AppCompatTextView>(R.id.tvPermitApprovalDate)).text = storageDetails?.permitCompleteDate?.let {
                            dateFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                        (findViewById<AppCompatTextView>(R.id.tvHardwareInstallationDate)).text = storageDetails?.hardwareInstallationDate?.let {
                            dateTimeFormat.format(it.times(1000))
                        } ?: getString(R.string.not_available)
                    }
                }
            }
        }
        // Set whether or not a system was loaded; 0 and 1 select back and edit in
        // SystemDetailsClickListener.
        requireView().findViewById<AppCompatImageButton>(R.id.ibBack).setOnClickListener(SystemDetailsClickListener(0, this))
        requireView().findViewById<AppCompatTextView>(R.id.tvEdit).setOnClickListener(SystemDetailsClickListener(1, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only a MainActivity host is asked to refresh system status, and that happens before the
     * superclass call.
     */
    @Suppress("DEPRECATION")
    override fun onDestroy() {
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
        super.onDestroy()
    }
}
