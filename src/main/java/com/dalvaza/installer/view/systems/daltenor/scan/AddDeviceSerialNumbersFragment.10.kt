package com.dalvaza.installer.view.systems.daltenor.scan

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>, BelritraViewModel.Listener {

    var system: EnSystem? = null
    var overrideGeoCheck = false

    lateinit var dataSet: ArrayList<SerialNumber?>
    lateinit var viewModel: AddDevicesViewModel

    enum class ACTION {
        RETURN,
        PROCEED_TO_ARRAY
    }

    private fun setUpUiBasedOnDeviceType() {
        // With existing arrays the action leads to the array builder; otherwise it offers to
        // create one.
        if (system?.arrays != null && system?.arrays!!.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvArrayAction)
                .setText(getString(R.string.go_to_array_builder))
        } else {
            requireView().findViewById<TextView>(R.id.tvArrayAction).text =
                getString(R.string.proceed_to_create_array)
        }
        val listIndex = SystemUtils.getListIndexFromEnvoyIndex(system, envoyIndex)
        // Falls back to an empty string so the label below can test for "" instead of null; an
        // empty serial drops the " - serial" suffix.
        var envoySerialNumber = SystemUtils.getEnvoySerialNumber(system, envoyIndex) ?: ""
        if (SystemUtils.isEnsembleGateway(system)) {
            envoyIndex
        }
        when (type) {
            DeviceType.ENVOY -> {
                requireView().findViewById<TextView>(R.id.tvGatewayId).text =
                    getString(R.string.envoy) + " " + (listIndex + 1)
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.VISIBLE
            }

            DeviceType.INTEGRATOR_GATEWAY -> {
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.GONE
            }

            else -> {
                // Label is "Envoy N" with N one-based from listIndex, so listIndex 0 shows "Envoy
                // 1", plus " - serial" only when a serial is known.
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).text =
                    getString(R.string.envoy) + " " + (listIndex + 1) + if (envoySerialNumber != "") {
                        " - $envoySerialNumber"
                    } else {
                        ""
                    }
                requireView().findViewById<TextView>(R.id.tvGatewayInformation).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvGatewayId).visibility =
                    View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.tvLink).visibility =
            if (type == DeviceType.INTEGRATOR_GATEWAY) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvLink)
            .setOnClickListener {
                Utility.loadUrl(
                    activity,
                    "",
                    "https://support.vendor.example/s/article/How-to-commission-Multi-IQ-Gateway-systems"
                )
            }
        // Microinverters get their own action layout with auto scan switched on; the generic Done
        // button and bottom bar are hidden so only the proceed and do-later actions remain.
        if (type == DeviceType.MICRO_INVERTERS) {
            requireView().findViewById<Button>(R.id.bDone).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility = View.GONE
            requireView().findViewById<Switch>(R.id.switchAutoScan).isChecked = true
            requireView().findViewById<View>(R.id.enchargeActionLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.microInverterActionLayout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.microInverterActionLayout)
                .findViewById<RelativeLayout>(R.id.bProceedToCreateArray)
                .setOnClickListener {
                    // Each exit path resets the geo override so a previous override does not carry
                    // into a new check.
                    overrideGeoCheck = false
                    action = ACTION.PROCEED_TO_ARRAY
                    // The string passed here tells checkIfExists which array flow to continue
                    // into; the do-later path passes none and returns instead.
                    checkIfExists("MICROINVERTERS")
                }

            requireView().findViewById<View>(R.id.microInverterActionLayout)
                .findViewById<TextView>(R.id.tvDoLater).setOnClickListener {
                    overrideGeoCheck = false
                    action = ACTION.RETURN
                    checkIfExists()
                }
        } else if (type == DeviceType.ENCHARGE &&
            AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")
        ) {
            requireView().findViewById<Button>(R.id.bDone).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.microInverterActionLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.enchargeActionLayout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.enchargeActionLayout)
                .findViewById<RelativeLayout>(R.id.bCreateEnchargeArray)
                .setOnClickListener {
                    overrideGeoCheck = false
                    action = ACTION.PROCEED_TO_ARRAY
                    checkIfExists("ENCHARGES")
                }
            // Check the scanned devices for ensemble compatibility before leaving
            requireView().findViewById<View>(R.id.enchargeActionLayout)
                .findViewById<TextView>(R.id.tvDoItLater).setOnClickListener {
                    overrideGeoCheck = false
                    // Do-later for storage does not return directly; the scanned serial and part
                    // number pairs, nulls included, go to the view model for the compatibility
                    // check first.
                    viewModel.checkEnsembleDevicesCompatibility(
                        dataSet.map { it?.serialNumber to it?.partNum },
                        type
                    )
                }
        } else {
            requireView().findViewById<View>(R.id.microInverterActionLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.enchargeActionLayout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.bDone).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clBottomLayout).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.bDone).setOnSafeClickListener {
                overrideGeoCheck = false
                action = ACTION.RETURN
                checkIfExists()
            }
        }
    }

    private fun setupAimToSelectVisibilty() {
        // Invisible rather than gone keeps the scanner button's space in the layout when the
        // feature is off.
        if (commonUseCase.isABGatedFeatureEnabled("ITK_Aim_to_select")) {
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.INVISIBLE
        }
    }

    var action = ACTION.RETURN
    var envoyIndex = 0

    private var isDcSwitchPopupVisible = false

    fun showEnchargeDcSwitchWarningDialogIfRequiredAndThenProceed(
        system: EnSystem?,
        onDonePress: () -> Unit
    ) {
        // Without an activity there is no fragment manager to host the dialog, so onDonePress is
        // not run either.
        if (activity == null) {
            return
        }

        activity?.supportFragmentManager?.let {
            // Guards against stacking a second warning dialog when the trigger fires twice; the
            // flag is set before the dialog is shown and this method never clears it.
            if (isDcSwitchPopupVisible) {
                return
            }
            val transaction: FragmentTransaction = requireActivity().supportFragmentManager
                .beginTransaction()
            transaction.transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN
            // Remove a previously added dialog with the same tag
            val prev: Fragment? = requireActivity().supportFragmentManager
                .findFragmentByTag("DC_SWITCH_WARNING_DIALOG")
            // A dialog left under the same tag is removed in the same transaction, so at most one
            // DC switch warning is attached.
            if (prev != null) {
                transaction.remove(prev)
            }

            // Added to the back stack so back dismisses the dialog through the fragment manager
            // rather than popping this screen.
            transaction.addToBackStack(null)
            isDcSwitchPopupVisible = true

            // With a null system no dialog is created or shown, yet the flag above stays set, so
            // later calls return early as well.
            val switchOffFragment = system?.let { system1 ->
                DcSwitchDialogFragment(
                    DcSwitchDialogType.SwitchOff(system1), onDonePress = onDonePress
                )
            }
            // Not cancelable, so the only way out is the dialog's own done action, which runs
            // onDonePress.
            switchOffFragment?.isCancelable = false
            switchOffFragment?.show(
                transaction,
                "DC_SWITCH_WARNING_DIALOG"
            )
        }
    }


    var type = DeviceType.ENVOY


    @SuppressLint("InflateParams")
    private fun showEnsembleOneZalleRioDialog(
        gridProfils: List<ZalleRio>,
    ) {
        //intiate dialog view and dialog box with this view
        val mView = layoutInflater.inflate(R.layout.view_grid_profile_dialog, null)

        // With no approved profiles the list and instruction are hidden and the title alone
        // explains the situation.
        if (gridProfils.isNullOrEmpty()) {
            mView?.findViewById<AppCompatTextView>(R.id.tvInstruction)!!.visibility =
                View.GONE
            mView?.findViewById<ListView>(R.id.listView)!!.visibility = View.GONE
            mView?.findViewById<TextView>(R.id.tvTitle)
                ?.text = getString(R.string.you_do_not_have_any_ensemble_approved_grid_profiles_please_contact_cs_for_help)

        } else {
            var index = 1
            // Numbering starts at 1 and increments per item, so three profiles read "1. A", "2.
            // B", "3. C".
            val profiles = gridProfils.map {
                "${index++}. ${appendVersion(it)?.name}"
            }
            val list: ArrayList<String> = profiles.toArrayList()
            Timber.i("Ensemble Approved Grid Profile names:")

            mView?.findViewById<AppCompatTextView>(R.id.tvTitle)?.let {
                it.text = getString(R.string.your_envoy_does_not_have_an_ensemble_approved_grid_profile) +
                    "\n\n" +
                    getString(R.string.list_of_approved_grid_profiles)
            }

            // Fill listview with data
            val adapter =
                ArrayAdapter(
                    mView!!.context,
                    R.layout.item_grid_profile_dialog,
                    R.id.tvContent,
                    list
                )
            mView.findViewById<ListView>(R.id.listView).run {
                divider = null
                setAdapter(adapter)
            }
            mView.findViewById<AppCompatTextView>(R.id.tvInstruction).text =
                getInstructionText()
            // Apply the changes
            adapter.notifyDataSetChanged()
        }
        //Build an alert dialog box to display view
        val builder =
            AlertDialog.Builder(context)
        builder.setView(mView)
        val alertDialog = builder.create()
        // The default option is offered only when a stored user profile exists and it is
        // certified; both conditions decide the positive button's text and action.
        val isDefaultProfileBetaId =
            Utility.getEnsembleUserZalleRio(context, false) != null
                    && isDefaultProfileCertified()
        mView?.findViewById<LinearLayout>(R.id.bottomLayout)?.run {
            findViewById<AppCompatTextView>(R.id.tvPositiveOption)?.run {
                text = getString(if (isDefaultProfileBetaId) R.string.default_profile else R.string.select_grid_profile)
                setOnClickListener {
                    alertDialog.dismiss()
                    if (isDefaultProfileBetaId) {
                        setEnsembleUserZalleRioToEnvoyAsDefault()
                    } else {
                        showZalleRioForEnvoyScreen()
                    }
                }
            }
            // The "other" path is wired on the whole bottom layout, so a tap anywhere in it that
            // no child consumes opens the profile screen.
            if (isDefaultProfileBetaId) {
                findViewById<AppCompatTextView>(R.id.tvNegativeOption).visibility =
                    View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvNegativeOption).text =
                    getString(R.string.other_)
                setOnClickListener {
                    alertDialog.dismiss()
                    showZalleRioForEnvoyScreen()
                }
            }
            // Cancel only dismisses; no profile is set.
            findViewById<AppCompatTextView>(R.id.tvNeutralOption).run {
                text = getString(R.string.cancel)
                setOnClickListener {
                    alertDialog.dismiss()
                }
            }
        }
        alertDialog.show()

        // The popup is logged with the title as shown, so the empty-list message is logged when no
        // profiles exist.
        ActivationLogUtils.logPopupEvent(
            R.drawable.ic_error,
            context,
            mView?.findViewById<AppCompatTextView>(R.id.tvTitle)?.text
                .toString(),
            getInstructionText()
        )
    }

}
