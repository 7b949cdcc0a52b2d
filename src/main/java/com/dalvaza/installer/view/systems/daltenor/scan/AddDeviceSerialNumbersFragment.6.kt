package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.Intent
import android.net.Uri
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.wrapper.DeviceInfo
import com.dalvaza.installer.model.data.wrapper.EnsembleErrorResponse
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseAddDeviceFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>, BelritraViewModel.Listener {

    private lateinit var binding: FragmentAddDevicesSerialsBinding
    private var data: List<Device>? = null
    lateinit var dataSet : ArrayList<SerialNumber>
    var overrideGeoCheck = false
    private var showGeoCheckPopup = false
    lateinit var supportRepo: ISupportRepoInterface
    lateinit var viewModel: AddDevicesViewModel
    var type: DeviceType? = DeviceType.ENVOY

    private fun handleAddSerialNumberResponse(error: Error?) {
        Timber.i("Error in Adding device :")
        // Cleared on every response, so the geo override applies to just one resubmission after
        // the user confirms.
        overrideGeoCheck = false
        if (error != null) {
            var errorCode: Int? = 0
            var IQ8or7SynEerror: PCUSyncErrorResponse? = null
            var ensembleError: EnsembleErrorResponse? = null
            if (type== DeviceType.SOLROVO || type== DeviceType.ENCHARGE){
                try {
                    if (error.exception.message != null) {
                        // Round-tripping through JSONObject throws JSONException when the message
                        // is not JSON. That leaves ensembleError null, and the method then falls
                        // through to the generic error dialog.
                        val jsonObject= JSONObject(error.exception.message ?: "").toString()
                        ensembleError = Gson().fromJson(jsonObject, EnsembleErrorResponse::class.java)
                    }
                } catch (e: JSONException) {
                    Timber.i("Exception while parsing error code")
                }
            } else {
                try {
                    if (error.exception.message != null) {
                        val jsonObject = JSONObject(error.exception.message ?: "").toString()
                        IQ8or7SynEerror = Gson().fromJson(jsonObject, PCUSyncErrorResponse::class.java)
                        // errorCode starts at 0 and stays 0 when the message is missing or cannot
                        // be parsed. hasIQ8Errors is then checked with 0.
                        errorCode = IQ8or7SynEerror!!.errorCode
                    }
                } catch (e: JSONException) {
                    Timber.i("Exception while parsing error code")
                }
            }
            Timber.i("Enlighten Error :")
            Timber.i("Enlighten Error For Ensemble Device :")
            val invalidDevices= ArrayList<String>()
            val iq8dInvalidPns = ArrayList<String>()
            val validDevices= ArrayList<String>()
            val installableDevices= ArrayList<String>()
            val unInstallableDevices= ArrayList<String>()
            val InstallableDevicesSkus= ArrayList<String>()
            var installableDevicesInfo : Map<String, DeviceInfo?>? = null
            var countryName: String? = null
            if (error.exception.message != null) {
                try {
                    if (type== DeviceType.SOLROVO || type== DeviceType.ENCHARGE){
                        // Ensemble errors carry a map from serial to DeviceInfo. PCU errors carry
                        // a list of devices instead, so installableDevicesInfo stays null for
                        // them.
                        installableDevicesInfo= ensembleError?.errorInfo
                        countryName = ensembleError?.countryName
                    }else
                        countryName = IQ8or7SynEerror?.countryName
                }catch (ex : Exception){
                    Timber.i("Exception while parsing error code ")
                }
                if (installableDevicesInfo != null) {
                    try {
                        for ((serialNumber, deviceInfo) in installableDevicesInfo.entries) {
                            // A null DeviceInfo, or a null installable flag, is treated as
                            // installable. Only an explicit false marks a device as uninstallable.
                            if (deviceInfo?.installable == false) {
                                unInstallableDevices.add(serialNumber)
                                InstallableDevicesSkus.add(deviceInfo?.sku?:"")
                            } else
                                installableDevices.add(serialNumber)
                        }
                    }catch (ex :Exception){
                        Timber.i("Exception while parsing error code ")
                    }
                }
                try {
                    val jsonArray = IQ8or7SynEerror?.invalidDevicesList
                    if (jsonArray != null) {
                        for (s in jsonArray) {
                            // Null flags count as true here as well. A device is uninstallable
                            // only on installable == false, and invalid only on isValid == false.
                            if (s.installable != false) {
                                if (s.isValid != false)
                                    validDevices.add(s.serialNum?:"")
                                else {
                                    // The part number list stays in step with invalidDevices.
                                    // IQ8DUtils uses these part numbers to word its dialog. A
                                    // missing part number or serial is added as an empty string
                                    // rather than skipped.
                                    iq8dInvalidPns.add(s.partNumber?:"")
                                    invalidDevices.add(s.serialNum?:"")
                                }
                            } else {
                                unInstallableDevices.add(s.serialNum?:"")
                                InstallableDevicesSkus.add(s.sku?:"")
                            }
                        }
                    }
                }catch (ex : Exception){
                    Timber.i("Exception while parsing error code ")
                }
            }

            // The geo check popup applies when some devices are not installable here and none are invalid
            showGeoCheckPopup = unInstallableDevices.size>0 && invalidDevices.size==0
            Timber.i("Should Show Geo Check popup: $showGeoCheckPopup")
            // The branches run in priority order: the IQ7G message match, then IQ8D messages, then
            // IQ8 error codes, and last the geo or generic dialogs. Only the final branch resets
            // showGeoCheckPopup and closes the scanner.
            if (error.message.equals(getString(R.string.iq7g_microinverter_add_error))) {
                Timber.i("Add device Error for IQ7G micros.. %s",error.exception.message)
                if (invalidDevices.size > 0) {
                    Timber.i("Add device Error Show IQ7G incompatabilty dialog.. ")
                    ActivationLogUtils.logErrorEvent(context, "iq7g_incompatible", error.message)
                    DialogUtils.showIQ7GSyncErrorIncompatabilityDialog(
                        context,
                        this
                    ) {
                        removeSerialsFromList(invalidDevices, deleteDevices = true, isFromIQ8 = false)
                    }
                }
            }else if (hasIQ8DErrors(error.message)){
                if (invalidDevices.size > 0) {
                    context?.let { ctx ->
                        ActivationLogUtils.logErrorEvent(context, "iq8d_incompatible", error.message)
                        IQ8DUtils.handleIQ8DError(
                            ctx,
                            this,
                            iq8dInvalidPns,
                            error.message,
                            errorCode,
                            skipIQ8D={
                                this.removeUnsupportedIQ8Ds(invalidDevices)
                                checkIfExists()
                            },
                            retryIQ8D = {
                                this.removeSerialsFromList(invalidDevices, deleteDevices = true, isFromIQ8 = true)
                            }
                        )
                    }
                } }else if (hasIQ8Errors(errorCode ?: 0)) {
                handleIQ8Error(errorCode ?:  0, invalidDevices, true)
            } else {
                if (showGeoCheckPopup) {
                    try {
                        Timber.i("Installable Serial Numbers $installableDevices")
                        Timber.i("UnInstallable Serial Numbers $unInstallableDevices")
                        Timber.i("Valid Serial Numbers $validDevices")
                        Timber.i("Invalid Serial Numbers $validDevices")
                        // Devices the backend reported as installable are taken out of the list
                        // before the geo dialog, so only the uninstallable ones stay on screen.
                        // The index comes from the current list, because every removal shifts the
                        // positions after it.
                        for (i in installableDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                        // Valid IQ devices are removed here for the same reason. A serial listed
                        // both here and in the installable map is removed once, and the second
                        // lookup returns -1 and is skipped.
                        for (i in validDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.i("Exception while parsing error code")
                    }
                    Timber.i("Geo Check showing popup inital: $overrideGeoCheck")
                    // This is set before the dialog opens, so a later resubmit from Continue asks
                    // to skip the geo check. Every new response resets it to false at the top of
                    // this method.
                    overrideGeoCheck = true
                    context?.let { ctx ->
                        val geoSkuURL = supportRepo.getGeoSkuUrl(requireContext())
                        val url = geoSkuURL?.url
                        DialogUtils.showGeoCheckError(
                            context,
                            if (unInstallableDevices.size == 1 ) ctx.getString(R.string.geo_check_single_device_not_supported,  countryName) else ctx.getString(R.string.geo_check_multiple_devices_not_supported,  unInstallableDevices.size, countryName),
                            url,
                            unInstallableDevices.size,
                            if (unInstallableDevices.size==1) unInstallableDevices[0] else ctx.getString(R.string.na),
                            if (unInstallableDevices.size==1) InstallableDevicesSkus[0] else ctx.getString(R.string.na),
                            ::onGeoCheckContinueClicked,
                            { v -> onGeoCheckHelpClicked(url, v) },
                            { v ->
                                removeSerialsFromList(installableDevices + validDevices, deleteDevices = true, isFromIQ8 = false)
                            }
                        )
                    }
                } else {
                    try {
                        Timber.i("Valid Serial Numbers $validDevices")
                        Timber.i("Invalid Serial Numbers $validDevices")
                        for (i in validDevices) {
                            val index = dataSet.indexOfFirst { it?.serialNumber == i }
                            if (index != -1) {
                                dataSet.removeAt(index)
                                binding.rvDeviceList.adapter?.notifyItemRemoved(index)
                            }
                        }
                    } catch (e: JSONException) {
                        Timber.i("Exception while parsing error code")
                    }
                    context?.let {
                        // In the generic case, confirming the dialog deletes the valid devices and
                        // sets the override flag for the next submit.
                        DialogUtils.showError(error, it, activity?.supportFragmentManager) {
                            overrideGeoCheck = true
                            val serials = ArrayList<String>()
                            validDevices.forEach {
                                serials.add(it)
                            }
                            removeSerialsFromList(serials, deleteDevices = true, isFromIQ8 = false)
                        }
                    }
                }
                showGeoCheckPopup = false
                // Only the microinverter flow closes the scanner after an unhandled or geo error.
                // Other device types keep scanning.
                if (type == DeviceType.MICRO_INVERTERS) {
                    closeScanner()
                }
            }
            // A full refresh follows the per-item removal notifications, in case any branch
            // changed dataSet without notifying the adapter.
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Resubmits with overrideGeoCheck already true. Ensemble devices go through a compatibility
     * check using serial and part-number pairs from the current list. Extenders are added with
     * true, and every other type goes through checkIfExists.
     */
    private fun onGeoCheckContinueClicked(v: View) {
        Timber.i("Geo Check showing popup continue: $overrideGeoCheck")
        when (type) {
            DeviceType.ENCHARGE, DeviceType.SOLROVO -> {
                viewModel.checkEnsembleDevicesCompatibility(
                    dataSet.map {
                        it?.serialNumber to it?.partNum
                    },type )
            }

            DeviceType.EXTENDER -> {
                addExtenders(true)
            }

            else -> {
                checkIfExists()
            }
        }

    }

    /**
     * Falls back to a fixed documentation page when the support repository gives no geo SKU URL.
     */
    private fun onGeoCheckHelpClicked(url: String?, v: View) {
        Intent(Intent.ACTION_VIEW, Uri.parse(
           url
                ?: "https://vendor.example/installers/resources/documentation/communication?product_type=141&f[0]=document%3A162"

        )).also {
            startActivity(it)
        }
    }
}
