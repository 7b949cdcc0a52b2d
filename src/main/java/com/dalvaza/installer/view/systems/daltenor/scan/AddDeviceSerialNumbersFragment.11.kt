package com.dalvaza.installer.view.systems.daltenor.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import timber.log.Timber

class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    private var type = DeviceType.ENVOY
    private lateinit var belritraViewModel: BelritraViewModel

    lateinit var binding: FragmentAddDevicesSerialsBinding

    private lateinit var dataSet: ArrayList<SerialNumber?>

    private var system: EnSystem? = null
    private var envoyIndex: Int = 0

    var sharedViewModel: ZalleRioSharedViewModel? = null

    var selectedEnvoySnForSolrovo: String? = null

    private var overrideGeoCheck = false

    var currentPosition: Int? = null

    var action = ACTION.RETURN

    private fun updateScannerUi() {
        // OLD_WAY shows the normal scanner icon; every other scanner type shows the "on" icon.
        val id = when (belritraViewModel.currentScannerType) {
            Constants.ScannerType.OLD_WAY -> R.drawable.ic_scanner_normal
            else -> R.drawable.ic_scanner_on
        }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).setImageResource(id)
    }


    private fun showZalleRioForEnvoyScreen() {
        AnalyticsUtil.getInstance().logEvent(
            context,
            "add_device_serial_num_solrovo_envoy_select_grid_tap",
            null
        )
        val system = this.system
        // Params are set only when a system exists, yet the grid profile screen opens either way,
        // so a null system reaches ChangeZalleRioFragment without a route.
        if (system != null) {
            system.changeZalleRioParams = ChangeZalleRioParams(
                route = ZalleRioRoute.ADD_DEVICE_SN_SOLROVO_ENVOY,
                envoyListForAddGateway = arrayListOf(selectedEnvoySnForSolrovo)
            )
        }
        (activity as? MainActivity)?.addFragment(
            ChangeZalleRioFragment(
                this.system,
                envoyIndex
            ),
            true,
            true
        )
    }

    /**
     * Each pair is a serial already in use plus its index in dataSet. An exception while building
     * the dialog is logged and swallowed, so the dialog may not appear.
     */
    private fun showError(oldData: ArrayList<Pair<SerialNumber, Int>>) {
        try {
            Timber.i("Old Data : $oldData")
            var messageStr = ""
            for (data in oldData) {
                // Any exception thrown while building the messages or the dialog is caught below
                // and only logged.
                val systemId = data.first.systemId
                // A serial already in this system gets a local message; one found in another
                // system also names that system and asks the user to sync it.
                messageStr = if (this.system?.systemId == systemId) {
                    // For a load control kit with at least one dry contact unlocked and
                    // configured, the serial is reported as used for unlocking, not as a plain
                    // duplicate.
                    if (type == DeviceType.LOAD_CONTROL_KIT && ObteRenUtils().getUnlockedAndConfiguredCount() > 0) {
                        getString(R.string.sn_already_used_for_unlocking)
                    } else {
                            java.lang.String.format(
                                getString(R.string.sn_already_present_in_system),
                                data.first.serialNumber
                            )
                    }
                } else {
                    java.lang.String.format(
                        getString(R.string.sn_already_present_in_other_system_same_name) + "\n \n" +
                                java.lang.String.format(
                                    getString(R.string.please_navigate_and_sync_the_system_with_enlighten_same_name),
                                    data.first.systemId
                                ),
                        data.first.serialNumber, data.first.systemId
                    )
                }
                ActivationLogUtils.logErrorEvent(
                    context,
                    "device_already_added",
                    arrayListOf(data.first.serialNumber),
                    data.first.systemId
                )
                // Every row holding the same serial is marked invalid, not just the reported slot,
                // so copies entered twice in this list are flagged too.
                dataSet.forEach {
                    if (it != null && it.serialNumber == data.first.serialNumber) {
                        it.isValid = false
                    }
                }
                // Blanks the duplicate's slot instead of removing it, so later positions keep
                // their indices and each pair's second value stays valid for the following
                // entries.
                dataSet[data.second] = null
                binding.rvDeviceList.adapter?.notifyItemChanged(data.second)
                // The row at dataSet.size, one past the last serial, is refreshed too, since the
                // adapter may draw an extra row after the serials.
                binding.rvDeviceList.adapter?.notifyItemChanged(dataSet.size)
                (binding.rvDeviceList.adapter)?.notifyDataSetChanged()
            }

            // True only when every duplicate belongs to this system; one serial from another
            // system switches the title to the generic "already present" wording.
            val displayMsg = oldData.all { it.first.systemId == this.system?.systemId }

            activity?.let {
                DialogUtils.showErrorDialog(
                    title = when {
                        displayMsg -> {
                            when {
                                oldData.size > 1 -> getString(
                                    R.string.devices_already_present_same_system_plural,
                                    oldData.size
                                )

                                else -> getString(R.string.devices_already_present_same_system_singular)
                            }
                        }

                        else -> {
                            when {
                                oldData.size > 1 -> getString(
                                    R.string.devices_already_present_plural,
                                    oldData.size
                                )

                                else -> getString(R.string.devices_already_present_singular)
                            }
                        }
                    },
                    message = if (oldData.size > 1) "" else messageStr,
                    positiveBtnText = getString(R.string.ok),
                    buttonCount = 1,
                    fragmentManager = it.supportFragmentManager
                )
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    private fun showIQBatteryWiringInfoDialog(onDonePress: () -> Unit) {
        // A null or empty URL disables the quick install guide, and the tap handler checks the URL
        // again before opening it.
        val url = context?.let { supportRepo.getBatteyWiringUrl(it)?.url }
        DialogUtils.showIqBatteryWiringInfoDialog(
            context,
            !url.isNullOrEmpty(),
            {
                // Both connectivity and a URL are needed; otherwise the same offline toast is
                // shown, even when only the URL is missing.
                if (NetworkUtility.isDeviceOnLine(context) && url.isNullOrEmpty().not()) {
                    Utility.loadUrl(
                        (requireActivity()),
                        getString(R.string.iq_battery_quick_install_quide),
                        url,
                        isPdf = true,
                        openInBrowser = false
                    )

                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                if (NetworkUtility.isDeviceOnLine(context)) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=u9f2jaug4SE")
                        )
                    )
                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                onDonePress.invoke()
            }
        )
    }

    private fun showSystemControllerWithoutBatteryDialog(okListener: View.OnClickListener) {
        DialogUtils.showSystemControllerWithoutBatteryDialog(
            context,
            {
                if (NetworkUtility.isDeviceOnLine(context)) {
                    Utility.loadUrl(
                        (requireActivity()),
                        getString(R.string.envoy_trouble_shooting_technical_brief),
                        "https://vendor.example/en-au/download/installing-iq-system-controller-3-int-pv-only-system-tech-brief",
                        isPdf = true,
                        openInBrowser = false
                    )
                } else {
                    Utility.showToast(
                        context,
                        getString(R.string.this_feature_requires_internet_connectivity)
                    )
                }
            },
            {
                okListener.onClick(it)
            }
        )
    }

    fun startArrayBuilderActivity(arrayType: String?) {
        // When offline, a Retry and Cancel dialog is shown; Retry calls this method again and
        // Cancel leaves the screen.
        if (NetworkUtility.isDeviceOnLine(context)) {
            activity?.let { activity ->
                system?.let {
                    val intent = Intent(activity, ArrayBuilderActivity::class.java)
                    // Any value other than "MICROINVERTERS", including null, opens the builder in
                    // ENCHARGES mode.
                    if (arrayType == "MICROINVERTERS") {
                        intent.putExtra("MICROINVERTERS", true)
                    } else {
                        intent.putExtra("ENCHARGES", true)
                    }
                    intent.putExtra("SYSTEM", it)
                    // Request code 101 marks the array builder result; 100 is used for serial
                    // number entry.
                    startActivityForResult(intent, 101)
                }
            }
        } else {
            activity?.let {
                DialogUtils.showErrorDialog(
                    title = getString(R.string.error),
                    message = getString(R.string.system_saved_but_there_was_a_connection_error_it_will_be_synchronized_later),
                    positiveBtnText = getString(R.string.retry),
                    negativeBtnText = getString(R.string.cancel),
                    onPositiveClick = {
                        startArrayBuilderActivity(arrayType)

                    }, onNegativeClick = {
                        activity?.onBackPressed()
                    },
                    fragmentManager = it.supportFragmentManager,
                    imageResourceId = R.drawable.ic_success_icon_green,
                    buttonCount = 2
                )
            }
        }
    }

    private fun startCameraPreview() {
        activity?.let {
            // With camera permission the frame source resumes directly; otherwise permission is
            // requested and the preview does not start here.
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                resumeFrameSource()
            } else {
                PermissionUtility.checkCameraPermissions(this, null)
            }
        }
    }

    private fun startSerialNumberActivity(pos: Int, type: Int, serialNumber: SerialNumber?) {
        startActivityForResult(
            Intent(context, SerialNumberActivity::class.java).putExtra(
                "input_type", type
            ).putExtra("input", serialNumber?.serialNumber)
                .putExtra("device_type", this.type.value),
            100
        )
        // Saved so the result for request code 100 can be matched to the row that started it.
        this.currentPosition = pos
        Timber.i("AddDeviceSerialNumbersFragment: Scan init : $type")
    }

    private fun stopCameraPreview() {
        // The scanner is stopped only when sharedViewModel is set, even though the call itself
        // goes through belritraViewModel.
        if ((sharedViewModel) != null) {
            belritraViewModel.stopCameraPreview()
        }
    }

    private fun updateNavigationBar(title: String?, subTitle: String?) {
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbHome)
        toolbar.addHeaderTitles(title, subTitle)
        toolbar.setNavigationIcon(R.drawable.ic_back)

        toolbar.setNavigationOnClickListener {
            // Only the microinverter flow asks about saving; every other device type goes straight
            // back.
            if (type != DeviceType.MICRO_INVERTERS) {
                activity?.onBackPressed()
            } else {
                // Offer to save before leaving when valid microinverter serials were entered
                if (dataSet.any { it != null && it.isValid }) {
                    DialogUtils.displayConfirmation(
                        activity, getString(R.string.save_device_alert), { _, _ ->
                            closeScanner()
                            // Saving from the back prompt returns afterwards rather than going on
                            // to the array builder, and turns the geo check back on before
                            // checkIfExists.
                            action = ACTION.RETURN
                            overrideGeoCheck = false

                            checkIfExists()
                        }, { _, _ ->
                            activity?.onBackPressed()
                        }, getString(R.string.save_devices), getString(R.string.save_exit),
                        getString(R.string.no)
                    )
                } else {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun updateScannedCount(scanned: Int, total: Int) {
        // The text is set only while the view exists; before creation or after destruction the
        // call does nothing.
        view?.findViewById<TextView>(R.id.tvScannedCount)?.text =
            String.format(getString(R.string.scanned_microinvetres), scanned, total)
    }

    enum class ACTION {
        RETURN, PROCEED_TO_ARRAY
    }
}
