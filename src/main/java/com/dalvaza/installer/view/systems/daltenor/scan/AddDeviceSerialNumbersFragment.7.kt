package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DeviceType.ENCHARGE
import com.dalvaza.installer.model.data.DeviceType.SOLROVO
import com.dalvaza.installer.model.data.DeviceType.MICRO_INVERTERS
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseFragment(), BelritraViewModel.Listener,
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn> {
    private lateinit var viewModel: AddDevicesViewModel
    private lateinit var dataSet: ArrayList<SerialNumber>
    private var type = DeviceType.ENVOY
    private var system: EnSystem? = null
    private var envoyIndex = 0
    private var fromMicroInverterFragment = false
    private var removePreviousFragment = false

    private val envoys: ArrayList<EnvoySn> = ArrayList()

    private var action: ACTION = ACTION.RETURN
    private var onAddDeviceSerialNumbersReturned: (Boolean) -> Unit = {}

    private var selectedEnvoySnForSolrovo: String? = null

    internal enum class ACTION {
        RETURN,
        PROCEED_TO_ARRAY
    }

    var closeOnCompletion = true

    private fun showSerialCountToast(
        installableSerialNumbers: List<String>,
        validSerialNumbers: List<String>,
        view: View
    ) {
        var deviceAddedMsg = ""
        // The "added" count is the sum of both lists, e.g. 2 installable and 3 valid gives 5. It
        // is left out when both are empty, but the rescan hint is always appended.
        if (installableSerialNumbers.size > 0 || validSerialNumbers.size > 0) {
            val allSn = installableSerialNumbers.size + validSerialNumbers.size
            // If context is null, the safe call yields null and toString() puts the text "null"
            // into the message.
            deviceAddedMsg += (context?.resources?.getQuantityString(
                R.plurals.devices_succesfully_added,
                allSn,
                allSn
            )).toString() + " "
        }
        deviceAddedMsg += context?.getString(R.string.please_rescan_invalid_serial_number)
        Utility.showToast(
            context, deviceAddedMsg,
            Toast.LENGTH_SHORT
        )
    }

    private fun handleEnsembleGridProfiles(gridProfiles: List<ZalleRio>) {
        val envoySnForSolrovo = selectedEnvoySnForSolrovo
        val system = system
        val envoys = system?.envoys
        var isEnvoyZalleRioNotEnsembleCertified = true
        // When an Envoy is selected for the Solrovo and the system and its Envoy list are known,
        // the Solrovo is added only if that Envoy's trimmed grid profile id is among the given
        // ensemble profiles. Otherwise the grid profile dialog is shown instead.
        if (envoySnForSolrovo != null && system != null && envoys != null) {
            // Every Envoy whose serial matches is handled, so duplicate serials in system.envoys
            // would run the check, and possibly the add, more than once.
            for (envoy in envoys) {
                if (envoy.serialNumber.equals(envoySnForSolrovo)) {
                    val solrovoSitePartNumber =
                        if (envoy.zalleRioId != null) envoy.zalleRioId?.trimAgf() else null
                    var gridProfilesIds = ArrayList<String>(gridProfiles.size)
                    for (zalleRio in gridProfiles) {
                        gridProfilesIds.add(zalleRio.id)
                    }
                    isEnvoyZalleRioNotEnsembleCertified =
                        !gridProfilesIds.contains(solrovoSitePartNumber)
                    Timber.i("Envoy Grid Profile Id of Solrovo: " + solrovoSitePartNumber)
                    Timber.i("Is Envoy Grid Profile Not Ensemble Certified: " + isEnvoyZalleRioNotEnsembleCertified)
                    if (isEnvoyZalleRioNotEnsembleCertified) {
                        ActivationLogUtils.logErrorEvent(
                            context,
                            "no_ensemble_approved_grid_profile",
                            arrayListOf(envoy.serialNumber),
                            envoyZalleRioId = envoy.zalleRioId
                        )
                        showEnsembleOneZalleRioDialog(gridProfiles)
                    } else {
                        validateSolrovoAndAddSN()
                    }
                }
            }
        } else {
            // With no Envoy selected, only the first row of dataSet is checked. An empty dataSet
            // does nothing, and a first row with a blank Envoy serial is marked invalid with a
            // toast.
            if (dataSet.size >= 1) {
                val serialNumber: SerialNumber? = dataSet.get(0)
                if (serialNumber != null) {
                    if (TextUtils.isEmpty(serialNumber.envoySerialNumber)) {
                        Timber.d("Envoy not selected for Solrovo of serialnumber " + serialNumber.serialNumber)
                        serialNumber.envoyValid = false
                        viewModel.setError(
                            getString(R.string.please_select_the_envoy),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                    }
                } else {
                    Timber.d("Solrovo serial number not given")
                }
            }
        }
    }

    private fun popChildBackStackOnFalse(isSuccess: Boolean?) {
        Timber.i("invalidSerialnumberDeleting :")
        // Only an explicit false pops the active tab's child back stack. Null and true leave it
        // alone.
        if (isSuccess == false) {
            (activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
        }
    }

    private fun showUnexpectedErrorDialog(it: String?) {
        Timber.d("PCS Improvements: unexpectedError observe errorMsg : " + it);
        // A null error message shows no dialog.
        it?.let {
            DialogUtils.showErrorDialog(
                title = getString(R.string.technical_error),
                subTitle = it,
                positiveButtonText = getString(R.string.okay),
                titleColor = R.color.dusty_orange,
                dialogType = 1,
                fragmentManager = activity?.supportFragmentManager
            )
        }
    }

    private fun onSelectedZalleRioChanged(resource: SvmZalleRioResource?) {
        Timber.i("observer called for selectedZalleRio in AddDevicesSerialNumberFragment id: " + resource?.zalleRio?.id + ", route : " + resource?.route)
        // Runs on the main dispatcher in a scope not tied to this fragment's lifecycle, so it
        // still runs after the fragment is gone.
        CoroutineScope(Dispatchers.Main).launch {
            // Continue adding the Solrovo once a grid profile has been chosen
            if (resource?.zalleRio != null) {
                validateSolrovoAndAddSN()
            }
        }
    }

    private fun handleExtendersDetected(hasExtenders: Boolean?) {
        // Copies the site's extender list onto the local system before pushing it to the view
        // model, so the view model sees the current extenders. The hasExtenders value itself is
        // not read.
        if (system != null) {
            system?.extenders = SiteDataManager.getInstance().site?.extenders
        }
        system?.let { viewModel.updateSystemData(it) }
        DialogUtils.showRangeExtenderInfoDialog(context, { view ->
            onExtenderGuidelinesClicked(view)
        }, { view ->
            dismissExtenderInfo(view)
        })
    }

    private fun showExtendersMessage(title: String?) {
        title?.let {
            val dialogFragment = ErrorDialogFragment()
            dialogFragment.mTitle = getString(R.string.adding_extenders)
            dialogFragment.mDescription = title
            dialogFragment.mPositiveButton = getString(R.string.ok)
            DialogUtils.launchDialog(
                dialogFragment,
                activity?.supportFragmentManager,
                AddDeviceSerialNumbersFragment::class.java.simpleName
            )
        }
    }

    private fun onExtenderGuidelinesClicked(v: View) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            Utility.loadUrl(
                requireActivity(),
                getString(R.string.extender_setup_guidelines),
                "https://vendor.example/download/designing-zigbee-network-tech-brief",
                null,
                true,
                false
            )
        } else {
            Utility.showToast(
                context,
                getString(R.string.this_feature_requires_internet_connectivity)
            )
        }
    }

    private fun dismissExtenderInfo(v: View) {
        activity?.onBackPressed()
    }

    private fun showSuccessMessage(message: String?) {
        message?.let {
            val dialogFragment = ErrorDialogFragment()
            dialogFragment.mTitle = getString(R.string.add_device)
            dialogFragment.mDescription = it
            dialogFragment.mErrorIcon = R.drawable.ic_success_icon_green
            dialogFragment.mPositiveButton = getString(R.string.ok)
            DialogUtils.launchDialog(dialogFragment, activity?.supportFragmentManager, "")
        }
    }

    private fun handleSerialSaveResult(message: String?) {
        // The system status screen is refreshed even when no message follows, as long as the
        // system has an id.
        system?.systemId?.let {
            (activity as? MainActivity)?.refreshSystemStatusScreen(it)
        }
        message?.let {
            activity?.run {
                DialogUtils.showErrorDialog(
                    title = getString(R.string.add_device),
                    subTitle = if (type == DeviceType.LOAD_CONTROL_KIT) getString(R.string.load_control_random_serial_ap_mode) else getString(
                        R.string.system_saved_but_there_was_a_connection_error_it_will_be_synchronized_later
                    ),
                    negativeButtonText = getString(R.string.ok),
                    positiveAction = { activity?.onBackPressed() },
                    errorIcon = R.drawable.ic_success_icon_green,
                    dialogType = 1,
                    fragmentManager = supportFragmentManager
                )
            }
        }
    }

    private fun showLoadingDialog(booleanLoading: Boolean?) {
        booleanLoading?.let {
            DialogUtils.showDialog(activity, it)
        }
    }

    private fun showProgressMessage(message: String?) {
        // A non-null message shows the dialog with that text, and null hides it.
        DialogUtils.showDialog(activity, message != null, message)
    }

    private fun showStatusMessage(message: String?) {
        DialogUtils.showDialog(activity, message != null, message)
    }

    private fun handleSerialSaveSuccess(value: Boolean?) {
        value?.let {
            // refresh system
            system?.run {
                this.systemId?.let { systemId ->
                    (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                }
            }
            // PROCEED_TO_ARRAY moves on to array layout. Microinverters open the array fragment
            // and Encharges start the array builder, while other types do nothing here.
            if (action == ACTION.PROCEED_TO_ARRAY) {
                when (type) {
                    MICRO_INVERTERS -> {
                        // Opened from the microinverter screen, one extra back press also removes
                        // that screen, so the new array fragment does not stack on top of a stale
                        // one.
                        if (fromMicroInverterFragment) {
                            activity?.onBackPressed()
                        }
                        activity?.onBackPressed()
                        (activity as? MainActivity)?.addFragment(
                            MicroInverterAndArrayFragment.newInstance(
                                viewModel.systemData.value!!,
                                true,
                                false, true, envoyIndex
                            ),
                            true, true
                        )
                    }

                    ENCHARGE -> {
                        startArrayBuilderActivity("ENCHARGES")
                    }

                    else -> {}
                }
            } else {
                // With removePreviousFragment, this screen is popped and the caller's callback is
                // told the add succeeded, before the refresh broadcast is sent.
                if (removePreviousFragment) {
                    activity?.onBackPressed()
                    onAddDeviceSerialNumbersReturned(true)
                }
                // Listeners for REFRESH_ENCHARGE_LIST get the current site as a string under
                // EN_SYSTEM. Without a context no broadcast is sent.
                val intent = Intent("REFRESH_ENCHARGE_LIST")
                intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
                context?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
                Timber.i("Navigate to der config screen: DeviceType: " + type.value + " Encharge count " + SiteDataManager.getInstance().site?.encharges?.size)
                // Encharge and Solrovo always continue to DER/PCS configuration, whatever
                // closeOnCompletion says. Other types close only if closeOnCompletion is true.
                if (type == ENCHARGE || type == SOLROVO) {
                    goToDerOrPCS()
                } else {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                }
            }
            // This is set after navigation for every Solrovo save, in both action branches.
            if (type == SOLROVO){
                SiteDataManager.getInstance().showManualOverrideInstructions = true
            }
        }
    }


    private fun proceedAfterScanCode(
        serialNumber: String,
        position: Int,
        partNumber: String?,
        isIQ8D: Boolean,
        isIQ8: Boolean,
        dialogInterface: DialogInterface
    ) {
        // The dialog interface is not used here. A scanned code is always passed on with isReset
        // set to false.
        proceedWithScanResult(
            serialNumber,
            position,
            partNumber,
            isReset = false,
            isIQ8D = isIQ8D,
            isIQ8 = isIQ8
        )
    }

}
