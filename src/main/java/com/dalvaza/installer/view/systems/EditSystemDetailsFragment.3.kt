package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PermitDetails
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SystemsListViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import timber.log.Timber

class EditSystemDetailsFragment : BaseFragment(), CoroutineScope,
    BottomOptionsSheet.BottomOptionsSelected {

    companion object {
        /**
         * The grid popup flag defaults to false. The system is passed as a Parcelable under the
         * "systemData" key.
         */
        fun newInstance(systemData: EnSystem, showGridDialog: Boolean = false) =
            EditSystemDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("systemData", systemData)
                    putBoolean("SHOW_GRID_POPUP", showGridDialog)
                }
            }
    }

    var enSystem: EnSystem? = null
    var currentCountry: String? = null
    var currentState: String? = null
    var currentZalleRio: String? = null
    var currentZalleRioUnique: String? = null
    var currentPhaseVoltage: String? = null
    /**
     * Both formats use the device locale, so entered text must match that locale's month and day
     * names. SimpleDateFormat is not thread-safe, so these shared instances must only be used from
     * one thread.
     */
    val dateFormat = SimpleDateFormat(DateUtil.simpleDateFormatPattern, Locale.getDefault())
    val dateTimeFormat = SimpleDateFormat(DateUtil.dateTimePattern, Locale.getDefault())
    var ownerType = ""
    var solarSelected = false
    var storageSelected = false
    var solarAndStorageDifferent = false
    var countriesData: CountriesResponse? = null
    var country: String? = null
    var systemsViewModel: SystemsListViewModel? = null
    var oldProfileId: String? = null
    var newProfileId: String? = null

    /**
     * A grid profile change is detected only when an old id exists and differs from the last
     * requested id. In that case the user must acknowledge a non-cancellable alert before going
     * back to the home tab.
     */
    fun dismissScreen() {
        if (oldProfileId != null && oldProfileId != newProfileId)
            AlertDialog.Builder(context)
                .setMessage(R.string.zallerio_change_alert)
                .setPositiveButton(R.string.ok_got_it) { _, _ -> navigateToTab(MainActivity.Tab.HOME) }
                .setCancelable(false)
                .show()
        else navigateToTab(MainActivity.Tab.HOME)
    }

    /**
     * Builds the request body from the current form. The base is the loaded system serialised with
     * the shared Gson, or a blank template when no system is loaded. Each section below overwrites
     * its keys on that base, so fields the form does not touch keep their loaded values.
     */
    fun generateSystemObject(currentSystemId: Long?, systemId: Int): JSONObject {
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
        systemObj.put("reference", requireView().findViewById<AppCompatEditText>(R.id.etInstRefId).text.toString().trim())

        // Owner or Host details
        if (!requireView().findViewById<AppCompatCheckBox>(R.id.cbPpa).isChecked) {
            val ownerObj = JSONObject()
            ownerObj.put("email", requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString().trim())
            ownerObj.put("first_name", requireView().findViewById<AppCompatEditText>(R.id.etFirstName).text.toString().trim())
            ownerObj.put("last_name", requireView().findViewById<AppCompatEditText>(R.id.etLastName).text.toString().trim())
            ownerObj.put("phone", requireView().findViewById<AppCompatEditText>(R.id.etMobile).text.toString().trim())
            systemObj.put("owner", ownerObj)
            systemObj.put("is_lease", false) // false - Purchase
        } else {
            // In the PPA branch the owner object has only an email. The first name, last name and
            // phone from the loaded owner are not carried over.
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
            ownerType == getString(R.string.residential) -> systemObj.put(
                "system_type",
                Constants.OwnerType.RESIDENTIAL.name.toLowerCase(Locale.getDefault())
            )
            ownerType == getString(R.string.commercial) -> systemObj.put(
                "system_type",
                Constants.OwnerType.COMMERCIAL.name.toLowerCase(Locale.getDefault())
            )
            ownerType == getString(R.string.other) -> systemObj.put(
                "system_type",
                Constants.OwnerType.OTHER.name.toLowerCase(Locale.getDefault())
            )
        }

        // Address
        val addressObj = JSONObject()
        addressObj.put("city", requireView().findViewById<AppCompatEditText>(R.id.etCity).text.toString().trim())
        val countryObj: CountriesResponse.Country? = countriesData?.getCountry(currentCountry)
        // An unknown country gives a null code. Putting null with org.json removes the key rather
        // than writing null.
        addressObj.put("country", countryObj?.code)
        // State is written only for countries that have regions. Otherwise any state from the base
        // object is dropped, because the whole address object is replaced below.
        if (countryObj?.regions.isNullOrEmpty().not())
            addressObj.put("state", countryObj?.getRegion(currentState))
        addressObj.put("street1", requireView().findViewById<AppCompatEditText>(R.id.etStreetAdd1).text.toString().trim())
        addressObj.put("street2", requireView().findViewById<AppCompatEditText>(R.id.etStreetAdd2).text.toString().trim())
        addressObj.put("postal_code", requireView().findViewById<AppCompatEditText>(R.id.etZipCode).text.toString().trim())
        // Coordinates come from the loaded system, defaulting to 0. The form has no fields for
        // them.
        addressObj.put("latitude", enSystem?.address?.latitude ?: 0)
        addressObj.put("longitude", enSystem?.address?.longitude ?: 0)
        systemObj.put("address", addressObj)

        // grid profile name and id.
        val gridProfiles = systemsViewModel?.gridProfiles?.value ?: arrayListOf()
        for (zalleRio in gridProfiles) {
            // The profile must match on both id and name. If nothing matches, no requested profile
            // is written and newProfileId keeps its earlier value.
            if (zalleRio.id == currentZalleRioUnique && zalleRio.name == currentZalleRio) {
                // Recorded so dismissScreen can tell whether the grid profile changed.
                newProfileId = zalleRio.id
                systemObj.put("requested_profile", zalleRio.id)
                systemObj.put("requested_profile_name", zalleRio.name)
                break
            }
        }

        // System ID
        if (currentSystemId == null || currentSystemId == 0L)
            systemObj.put("system_id", systemId)

        // Stage
        systemObj.put("stage", 1)

        val gson = ServerHelper.gson

        // Every section that is not collected gets this config: zero timestamps and an empty
        // authority. The same instance is reused for both solar and storage.
        val defaultConfig = PermitDetails.PermitDetailsConfig(0L, "", 0L, 0L, 0L)
        val permitDetails = PermitDetails()

        // Permit details are collected only when no country is chosen yet or the country is
        // "United States". Any other country always sends the zeroed default config for both solar
        // and storage.
        if (currentCountry == null || currentCountry == "United States") {
            if (ownerType != getString(R.string.residential)) {
                permitDetails.storageDetails = defaultConfig
                permitDetails.solarDetails = defaultConfig
            } else {
                val prefs = PreferencesManager.getInstance(requireActivity())
                // The feature gate disables permits only when it is explicitly false. A missing
                // preferences object or missing gate output compares as null, not false, and falls
                // through to reading the form.
                if (prefs?.abGatedFeatures?.output?.allowSitePermit == false) {
                    permitDetails.storageDetails = defaultConfig
                    permitDetails.solarDetails = defaultConfig
                } else
                    if (solarSelected && storageSelected) {
                        // Storage Permit Details
                        val permitLayoutStorage = requireView().findViewById<View>(R.id.layoutStorageDetails)

                        val contractSignedDate = permitLayoutStorage.findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                        val contractSignedInMillis =
                            if (contractSignedDate.isNotEmpty()) {
                                // A date that fails to parse becomes null, the same as an empty
                                // field, so a malformed entry is sent as absent instead of
                                // aborting the save.
                                val date = try {
                                    dateFormat.parse(contractSignedDate)
                                } catch (e: ParseException) {
                                    null
                                }
                                date?.time
                            } else null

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

                        // The hardware installation date is parsed with the date-time pattern,
                        // unlike the other three dates, which use the date-only pattern. The field
                        // therefore carries a time as well.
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

                        val storageConfig = PermitDetails.PermitDetailsConfig(
                            contractSignedInMillis,
                            atjAuthority,
                            permitApplicationInMillis,
                            permitCompletionDateInMillis,
                            hardwareInstallDateInMillis
                        )

                        permitDetails.storageDetails = storageConfig

                        // When solar and storage permits differ, solar reads its own layout.
                        // Otherwise solar is filled from the storage layout, so both configs carry
                        // the same values.
                        if (solarAndStorageDifferent) {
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
                                solarContractSignedInMillis,
                                solarAtjAuthority,
                                solarPermitApplicationInMillis,
                                solarPermitCompletionDateInMillis,
                                solarHardwareInstallDateInMillis
                            )

                            permitDetails.solarDetails = solarConfig
                        } else {
                            // Solar Permit Details
                            val permitLayoutSolar = requireView().findViewById<View>(R.id.layoutStorageDetails)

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
                                solarContractSignedInMillis,
                                solarAtjAuthority,
                                solarPermitApplicationInMillis,
                                solarPermitCompletionDateInMillis,
                                solarHardwareInstallDateInMillis
                            )

                            permitDetails.solarDetails = solarConfig
                        }
                    } else if (!solarSelected && !storageSelected) {
                        permitDetails.solarDetails = defaultConfig
                        permitDetails.storageDetails = defaultConfig
                    } else {
                        // With a single product selected, its fields are always read from the
                        // storage layout, even when the product is solar.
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
                            contractSignedInMillis,
                            authority,
                            permitApplicationInMillis,
                            permitCompletionDateInMillis,
                            hardwareInstallDateInMillis
                        )

                        // Exactly one of solar or storage is selected here. The filled config goes
                        // to that one, and the other gets the default.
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

        // The permit details are serialised with the same Gson as the base object, then embedded
        // as a nested JSON object rather than as a string.
        val dataJSON = gson.toJson(permitDetails)
        systemObj.put("permit_details", JSONObject(dataJSON))

        // Voltage
        if (currentPhaseVoltage != null)
            systemObj.put("voltage", currentPhaseVoltage.toString())

        Timber.i(EditSystemDetailsFragment::class.java.simpleName, "System object generated : $systemObj")

        return systemObj
    }
}
