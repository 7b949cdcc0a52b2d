/*
 * Shows one site's expected device counts as editable rows and lets the installer change them. On
 * Done, updateCountToRemote copies the counts onto the system, saves them through
 * AddDeviceCountsViewModel and then opens DeviceAndArrayFragment. Before it saves or moves on, the
 * method can stop at one of several dialogs: the IQ8 PV question, the PV-to-storage ratio alert,
 * the ensemble envoy choice, the incompatible-envoy alert or the certificate alert. Each dialog
 * sets a fragment flag or a system field and calls the method again, so it is re-entered until
 * every check passes. Scanned envoy serials come back through onActivityResult and are checked
 * against the local database in onTaskComplete. LiveData observers log the collected events and
 * navigate once a save is reported.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.dalvaza.installer.view.base.BaseRepo
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.model.data.DeviceCountEnvoy
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.CountUpdateListener
import com.dalvaza.installer.view.adapter.DeviceTypeAdapter
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.SelectEnsembleEnvoyDialog
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.AdapterRefreshRunnable
import com.dalvaza.installer.view.systems.CountUpdateObserver
import com.dalvaza.installer.view.systems.EnsembleAlertReplaceListener
import com.dalvaza.installer.view.systems.ValidateGeneratorRefreshRunnable
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

@AndroidEntryPoint
class DeviceCountFragment : Hilt_DeviceCountFragment(), DatabaseUtil.OnBackgroundTaskComplete, CoroutineScope by MainScope() {

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    /**
     * Set in onActivityCreated. Every dialog callback and observer that saves or adds devices goes
     * through this instance, so none of them can run before onActivityCreated.
     */
    lateinit var countsViewModel: AddDeviceCountsViewModel
    /**
     * Request code that the scan started by startSerialNumberActivity carries. onActivityResult
     * accepts a result only when its request code equals this value.
     */
    private val SERIAL_NUMBER_ACTIVITY = 100

    /**
     * Set to true whenever a count or the IQ8 PV choice differs from the stored system. It decides
     * whether updateCountToRemote saves before navigating. No method here resets it to false.
     */
    private var shouldUpdateRemote = false
    var retroSystem: EnSystem? = null
    /**
     * Analytics events gathered during one pass of updateCountToRemote, which clears the list
     * first. The activationData observer sends the list to DalvazaEventManager once a save
     * succeeds.
     */
    private val eventsLogs = ArrayList<Pair<String, DalvazaEventParam>>()

    /**
     * Label array picked in displayDataInUI. updateCountToRemote and the adapter listener compare
     * row labels against it, so it must be set before either one runs.
     */
    private lateinit var deviceTypes: Array<String>
    /**
     * The generator, Solrovo, Encharge and ACB rows are also kept outside data so that validateACB
     * and validateGenerator can change their limits and enabled state in place. Each stays null
     * when its row is not added.
     */
    private var generator: DeviceCount? = null
    private var solrovo: DeviceCount? = null
    private var encharge: DeviceCount? = null
    var acb: DeviceCount? = null

    /**
     * Set to true once the installer accepts the ratio alert. From then on both ratio checks in
     * updateCountToRemote are skipped for the life of the fragment.
     */
    private var isYesClickedOnPvRatioAlert = false
    /**
     * Set to true by the envoy selection dialog after an envoy is chosen. It lets
     * updateCountToRemote move past the several-envoys-with-Solrovo check.
     */
    var isEnsembleEnvoySelected = false
    /**
     * Last serial number returned by SerialNumberActivity. The select_envoy dialog is filled from
     * it, and onTaskComplete adds it as an envoy.
     */
    var serialNumber: SerialNumber? = null
    companion object {
        /** The count screen of [system]; from an "add new" button too, since adding is done by raising a count there. */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(system: EnSystem?, isAddNewDeviceClicked: Boolean = false) =
            DeviceCountFragment().apply { this.system = system }
    }

    /**
     * Set by newInstance before the fragment is shown. Every read is null-safe, so with no system
     * the screen shows zero counts and Done only shows the invalid-input toast.
     */
    var system: EnSystem? = null
    /**
     * The same list is given to DeviceTypeAdapter. updateCountToRemote reads the counts from these
     * objects, so the rows must not be copied when the adapter is rebuilt.
     */
    lateinit var data : MutableList<DeviceCount>

    /**
     * Checks and saves the counts in stages. It stops with a toast when all counts are zero. It
     * saves when something changed and goes straight to the devices screen when nothing did. Any
     * dialog shown on the way returns early, and its positive action calls this method again with
     * a flag or system field set.
     */
    fun updateCountToRemote() {
        eventsLogs.clear()
        var total = 0
        var retro = false
        for (count in data) {

            // Bitwise OR is zero only when every count is zero. For example, counts 0, 0 and 3
            // give 3, and all zeros give 0. Only the zero test below uses this total.
            total = total or count.count
            when (count.deviceType) {

                // Rows are matched by display label, so deviceTypes must be the same string array
                // the rows were built from in displayDataInUI; index 0 to 6 map to envoy,
                // microinverter, Q Relay, Encharge, Solrovo, generator and ACB.
                deviceTypes[0] -> {
                    system?.let {
                        // getUpdateValue always returns the entered count. It also sets
                        // shouldUpdateRemote and logs the event when the count differs from the
                        // stored one.
                        it.expectedEnvoyCount = getUpdateValue(it.expectedEnvoyCount, count.count, "envoys_count_entered")
                    }
                }
                deviceTypes[1] -> {
                    system?.let {
                        it.expectedPcuCount = getUpdateValue(it.expectedPcuCount, count.count, "microinverters_count_entered")
                    }
                }
                deviceTypes[2] -> {
                    system?.let {
                        it.expectedNsrCount = getUpdateValue(it.expectedNsrCount, count.count, "qrelys_count_entered")
                    }
                }
                deviceTypes[3] -> {
                    system?.let {
                        it.expectedEnchargeCount = getUpdateValue(it.expectedEnchargeCount, count.count, "encharges_count_entered")
                    }
                }
                deviceTypes[4] -> {

                    // Any change in the Solrovo count marks this as a retrofit, which later
                    // triggers the envoy compatibility check for single-envoy ensemble sites.
                    if (system?.expectedSolrovoCount != count.count)
                    {
                        retro = true
                    }

                    system?.let {
                        it.expectedSolrovoCount = getUpdateValue(it.expectedSolrovoCount, count.count, "enpowers_count_entered")
                    }
                }
                deviceTypes[5] -> {
                    system?.let {
                        it.expectedGeneratorCount = getUpdateValue(it.expectedGeneratorCount, count.count, "generators_count_entered")
                    }
                }
                deviceTypes[6] -> {
                    system?.let {
                        it.expectedAcbCount = getUpdateValue(it.expectedAcbCount, count.count, "acbs_count_entered")
                    }
                }
            }
        }

        // The count request carries the device counts per gateway (multi_envoy_device_counts), whose sums are the
        // site's totals; the counts of this screen are the site's, so the other gateways keep theirs and the first
        // gateway holds the rest.
        system?.let {
            // Worked case: the site has 30 microinverters and the gateways hold 10, 12 and 5. The
            // gateways after the first sum to 17, so the first gateway gets 13. With a null or
            // empty list, a fresh DeviceCountEnvoy(0) becomes the only entry.
            val others = it.multiEnvoyDeviceCount.orEmpty().drop(1)
            val first = (it.multiEnvoyDeviceCount?.firstOrNull() ?: DeviceCountEnvoy(0)).copy(expPcuCount = it.expectedPcuCount - others.sumOf { o -> o.expPcuCount },
                expNsrCount = it.expectedNsrCount - others.sumOf { o -> o.expNsrCount }, expEnchargeCount = it.expectedEnchargeCount - others.sumOf { o -> o.expEnchargeCount },
                expSolrovoCount = it.expectedSolrovoCount - others.sumOf { o -> o.expSolrovoCount },
                expGeneratorCount = it.expectedGeneratorCount - others.sumOf { o -> o.expGeneratorCount }, expAcbCount = it.expectedAcbCount - others.sumOf { o -> o.expAcbCount })
            it.multiEnvoyDeviceCount = listOf(first) + others
        }

        val pref = PreferencesManager.getInstance(context)
        if (pref != null && pref.abGatedFeatures?.output != null) {
            // User is in IQ8-PV Supported AB.
            if (pref.abGatedFeatures?.output?.allowIQ8PVSupport == true) {
                // True only after the switch was toggled away from the stored flag. Both the flag
                // update and the status event below therefore depend on the installer touching the
                // switch.
                if (isInstallingIQ8PVUpdated) {
                    system?.let {
                        if (it.isIQ8PVSystem() != requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).isChecked)
                        {
                            shouldUpdateRemote = true
                            val event = DalvazaEventParam(status = if (requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).isChecked) "yes" else "no")
                            eventsLogs.add(Pair("installing_iq8_pv_status", event))
                        }
                        // The stored flag takes the switch value even when it did not differ, so a
                        // later pass compares against this new value.
                        it.isIQ8PVSystem = (requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).isChecked)
                    }
                }
            }
        }

        // A zero total stops here without saving or navigating. The toast is wrapped in try so
        // that a failure to show it is only printed.
        if (total == 0) {
            val message = getString(R.string.please_provice_valid_input)
            context?.let {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } else if (shouldUpdateRemote) {

            system?.let {
                // Ask whether IQ8 PV is being installed while that is still unknown for a single-envoy ensemble site
                val features = PreferencesManager.getInstance(activity)?.abGatedFeatures?.output
                // The IQ8 PV question is asked only while the flag is still null, for one expected
                // envoy, at least one Solrovo and no other IQ8 microinverters; both answers leave
                // this method, and "yes" re-enters it from the firmware dialog.
                if (features?.allowIQ8PVSupport == true && it.isIQ8PVSystem() == null && it.expectedEnvoyCount == 1
                        && it.expectedSolrovoCount > 0 && SystemUtils.hasOtherMicroInverters("IQ8", it) != true) {
                    Utility.displayConfirmation(activity, resources.getString(R.string.are_you_installing_iq8pv),
                            { _, _ -> sendMSeriesUpdateAndShowConfirmation(true) },
                            { _, _ -> sendMSeriesUpdateAndShowConfirmation(false) })
                } else {

                    // The PV-to-storage check runs only for ensemble sites with one expected envoy
                    // and at least one Solrovo and one Encharge. It alerts when
                    // checkPvStorageRatioFailed reports too little storage.
                    if (!isYesClickedOnPvRatioAlert)
                        if (it.getSystemCategory(context) == SystemCategory.ENSEMBLE) {

                            if (it.expectedEnvoyCount == 1) {
                                if (it.expectedSolrovoCount > 0 && it.expectedEnchargeCount > 0 && checkPvStorageRatioFailed())
                                {
                                    showNoExpectedEnchargeRatioAlert()
                                    return
                                }
                            }
                        }

                    // With several envoys and an Solrovo, one envoy must be chosen first;
                    // selecting it sets isEnsembleEnvoySelected and re-enters this method.
                    if (!isEnsembleEnvoySelected)
                        if (it.expectedEnvoyCount > 1 && it.expectedSolrovoCount > 0) {
                            showSelectEnsembleEnvoyDialog()
                            return
                        }

                    // A single envoy that cannot run an ensemble has to be replaced or complemented first
                    if (it.envoys?.size == 1 && it.expectedEnvoyCount == 1) {
                        if (it.getSystemCategory(context) == SystemCategory.ENSEMBLE && retro && it.expectedSolrovoCount > 0) {
                            val partNumber = it.envoys!![0].partNumber
                            val isSupportedEnvoy = if (partNumber == null) true else {
                                val prefix = getEnvoyPartPrefix(partNumber)
                                Constants.MSeriesEnvoy.ENVOYS.contains(prefix) || Constants.IQEnvoy.ENVOYS.contains(prefix)
                            }
                            if (!isSupportedEnvoy) {
                                retro = false
                                showEnsembleIncompatableAlert()
                                return
                            }
                        }
                    }

                    // Sites that expect storage or a Solrovo pass through the certificate alert,
                    // whose callback saves. Other sites save at once. Either way, the result comes
                    // back through the activationData observer, which navigates.
                    if (it.expectedSolrovoCount > 0 || it.expectedEnchargeCount > 0) {
                        retro = false
                        context?.run {
                            val profile = Profile.createInstance(this)
                            EnsembleCertificateVerification.showCertificationAlert(this@DeviceCountFragment, true, profile) { countsViewModel.updateDeviceData(it) }
                        }

                    } else {
                        retro = false
                        countsViewModel.updateDeviceData(it)
                    }
                }
            }
        } else {
            // With nothing changed, the same ratio and envoy-choice checks still run, and then the
            // screen moves on without a save.
            if (!isYesClickedOnPvRatioAlert)
                system?.run {
                    if (getSystemCategory(context) == SystemCategory.ENSEMBLE) {

                        if (expectedEnvoyCount == 1) {
                            if (expectedSolrovoCount > 0 && expectedEnchargeCount > 0 && checkPvStorageRatioFailed()) {
                                showNoExpectedEnchargeRatioAlert()
                                return
                            }
                        }
                    }
                }
            if (!isEnsembleEnvoySelected)
                system?.run {
                    if (expectedEnvoyCount > 1 && expectedSolrovoCount > 0) {
                        showSelectEnsembleEnvoyDialog()
                        return
                    }

                }

            addDevicesFragment()
        }
    }

    /**
     * Handles the answer to the IQ8 PV question. Yes requests the firmware update. No shows a
     * dialog saying commissioning cannot be completed and goes back when OK is pressed.
     */
    private fun sendMSeriesUpdateAndShowConfirmation(isInstallingIQ8PV: Boolean) {
        if (isInstallingIQ8PV) {
            sendUpdateMseriesFirmwareTask()
        } else {
            Utility.showCenteredDialog(activity, resources.getString(R.string.commissioning_cannot_be_completed), {
                activity?.onBackPressed()
            }, null, null, resources.getString(R.string.ok), null, true)
        }
    }

    private fun sendUpdateMseriesFirmwareTask() {
        // Runs only when the system has a first envoy with a serial number; otherwise nothing
        // happens and the question stays unanswered. The view-model call is launched on the main
        // scope, and the dialog is shown without waiting for that call.
        system?.envoys?.first()?.serialNumber?.let { envoySerialNumber ->
            launch {
                countsViewModel.updateMSeriesFirmware(envoySerialNumber)
            }
            // The dialog text depends only on whether the device is online at this moment, not on
            // how the firmware request turns out.
            val message = if (NetworkUtility.isDeviceOnLine(context)) {
                resources.getString(R.string.firmware_update_request_sent)
            } else {
                resources.getString(R.string.mseries_firmware_update_offline_message)
            }
            activity?.let {
                val errorDialogFragment = ErrorDialogFragment().apply {
                    this.mDescription = message
                    this.mPositiveButton = it.resources.getString(R.string.ok)
                    isCancelable = false
                    this.mErrorIcon = R.drawable.ic_success_icon_green
                    // OK stores the IQ8 PV flag as true and runs updateCountToRemote again. The
                    // flag is now not null, so the question is skipped and the remaining checks
                    // continue.
                    this.positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                        system?.isIQ8PVSystem = true
                        updateCountToRemote()
                    }
                    this.mPositiveButtonColor = R.color.dusty_orange
                }
                errorDialogFragment.show(it.supportFragmentManager, SystemUtils::class.java.simpleName)
            }
        }
    }

    /**
     * Returns the envoy part-number prefix found in [value], or null when there is none.
     */
    private fun getEnvoyPartPrefix(value: String): String? {
        // Only the 800 alternative is tied to the start of the string; the other three may match
        // anywhere in it. find() returns the first match. For example, "880-01234-r05" yields
        // "880-01234", and a value with none of the prefixes yields null.
        val matcher = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(value)
        return if (matcher.find()) matcher.group(0) else null
    }

    /**
     * Non-cancellable dialog with three actions. Cancel only closes it. Replace is handled by
     * EnsembleAlertReplaceListener. Add starts a scan with input type 1 and closes the dialog, and
     * the scan result comes back in onActivityResult.
     */
    private fun showEnsembleIncompatableAlert() {
        context?.let {
            val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_retrofit_ensemble, null)
            val builder = AlertDialog.Builder(it)
                    .setView(dialogView)
            val alertDialog = builder.show()
            alertDialog.setCancelable(false)
            dialogView.findViewById<AppCompatButton>(R.id.ButtonCancel).setOnClickListener {
                alertDialog.dismiss()
            }
            dialogView.findViewById<AppCompatButton>(R.id.btAlertReplaceEnvoy).setOnClickListener(EnsembleAlertReplaceListener(alertDialog, this, it))
            dialogView.findViewById<AppCompatButton>(R.id.btAlertAddEnvoy).setOnClickListener {
                startSerialNumberActivity(1)
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Shows a non-cancellable ErrorDialogFragment tagged with this class name. Nothing is shown
     * when the fragment is not attached to an activity.
     */
    private fun showErrorDialog(mTitle: String, mDescription: String, mPositiveButton: String? = null, mNegativeButton: String? = null, type: Int, positiveClickListener: ErrorDialogFragment.PositiveClickListener? = null, negativeClickListener: ErrorDialogFragment.NegativeClickListener? = null, mErrorIcon: Int = R.drawable.ic_error) {
        activity?.run {
            val errorDialogFragment = ErrorDialogFragment().apply {
                this.mTitle = mTitle
                this.mDescription = mDescription
                this.mPositiveButton = mPositiveButton
                this.mNegativeButton = null
                isCancelable = false
                this.mErrorIcon = mErrorIcon
                this.positiveClickListener = null
                this.negativeClickListener = null
                this.type = type
            }
            errorDialogFragment.show(this.supportFragmentManager, DeviceCountFragment::class.java.simpleName)
        }
    }

    /**
     * The scan opens for an envoy, with the input type chosen by the caller and the serial of data
     * as a prefilled value when given. The result is read in onActivityResult under
     * SERIAL_NUMBER_ACTIVITY.
     */
    private fun startSerialNumberActivity(androidInputType: Int, data: SerialNumber? = null) {
            startActivityForResult(Intent(context, SerialNumberActivity::class.java)
                    .putExtra("input_type", androidInputType)
                    .putExtra("input", data?.serialNumber)
                    .putExtra("device_type", DeviceType.ENVOY), SERIAL_NUMBER_ACTIVITY)
            Timber.i(DeviceCountFragment::class.java.simpleName, "Scan init : $androidInputType")
    }

    /**
     * Method to add fragment to host activity
     */
    private fun addDevicesFragment() {

        // Runs only inside MainActivity. It first pops the active tab's child back stack and then
        // adds the devices screen, but only when at least one envoy is expected or already
        // installed.
        if (activity is MainActivity) {
            val context = activity as MainActivity?
            (activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
            if (system?.expectedEnvoyCount ?: 0 > 0 || system?.envoys?.size ?: 0 > 0) {
                // Checks whether the fragment second from the top is already a
                // DeviceAndArrayFragment, so that a second copy is not added. With fewer than two
                // fragments the index is out of range, the exception gives false, and the screen
                // is added.
                val showDalteNor = try {
                    val fragments = parentFragmentManager.fragments
                    fragments[fragments.size - 2] is DeviceAndArrayFragment
                } catch (e : Exception) {
                    false
                }
                if (!showDalteNor) {
                    context?.addFragment(DeviceAndArrayFragment().apply {
                        this.system = this@DeviceCountFragment.system
                        this.openPLSDialog = false
                        this.scanDuration = ""
                    }, true, true)
                }
            }
        }
    }

    /**
     * Returns true only when the system has an envoy, the first envoy's prefix is not in the
     * M-series list, and the expected Encharge count is below the minimum from SystemUtils. For
     * example, 1 expected against a minimum of 2 fails. A null minimum counts as 0, so the check
     * passes.
     */
    private fun checkPvStorageRatioFailed(): Boolean {

        if (system?.envoys?.size ?: 0 > 0) {
            val serialNumber = system?.envoys?.first()?.serialNumber
            // A null serial number counts as an M-series envoy, which skips the ratio check.
            val isMSeriesEnvoy = if (serialNumber == null) true else Constants.MSeriesEnvoy.ENVOYS.contains(getEnvoyPartPrefix(serialNumber))

            if (!isMSeriesEnvoy) {

                val currentStorageCount = system?.expectedEnchargeCount
                val minimumStorageCount = system?.run {
                    SystemUtils.getExpectedEnchargeCountForPowerRatio(
                            this, serialNumber, true)
                }
                if (currentStorageCount != null && currentStorageCount < (minimumStorageCount ?: 0)) {
                    return true
                }
            }
        }
        return false
    }

    fun displayDataInUI() {
        // Encharge-only sites use the emea label array. Row matching elsewhere indexes
        // deviceTypes, so both arrays are expected to keep the same positions.
        val typeArray = if (system?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY) resources.getStringArray(R.array.device_type_emea) else resources.getStringArray(R.array.device_type)
        deviceTypes = typeArray
        // For each row, count starts from the stored expected value, minValue is the number of
        // devices already installed, and maxVal is a fixed cap.
        val list = arrayListOf(
                DeviceCount(typeArray[0], count = system?.expectedEnvoyCount ?: 0, maxVal = 20, minValue = system?.envoys?.size ?: 0, deviceTypeRef = DeviceType.ENVOY),
                DeviceCount(typeArray[1], count = system?.expectedPcuCount ?: 0, maxVal = 3000, minValue = system?.inverters?.size ?: 0, deviceTypeRef = DeviceType.MICRO_INVERTERS))
        // The Q Relay row is added only when isTorriLiaEnabled is true. Without it, the later rows
        // simply follow the microinverter row in the list.
        if (system?.isTorriLiaEnabled(context) == true) {
            list.add(DeviceCount(typeArray[2], count = system?.expectedNsrCount ?: 0, maxVal = 3, minValue = system?.nsrs?.size ?: 0, deviceTypeRef = DeviceType.Q_RELAY))
        }
        when (system?.getSystemCategory(context)) {
            SystemCategory.ENSEMBLE -> {
                encharge = DeviceCount(typeArray[3], count = system?.expectedEnchargeCount ?: 0, maxVal = 12, minValue = system?.encharges?.size ?: 0, deviceTypeRef = DeviceType.ENCHARGE)
                list.add(encharge!!)
                solrovo = DeviceCount(typeArray[4], count = system?.expectedSolrovoCount ?: 0, maxVal = 1, minValue = system?.solroVo?.size ?: 0, deviceTypeRef = DeviceType.SOLROVO)
                list.add(solrovo!!)

                val pref = PreferencesManager.getInstance(context)
                if (pref?.abGatedFeatures?.output?.allowGeneratorAddition == true) {
                    // The generator minimum is 1 when the system already has a generator with a
                    // manufacturer, and 0 otherwise.
                    generator = DeviceCount(typeArray[5], count = system?.expectedGeneratorCount ?: 0, maxVal = 1, minValue = if (system?.generators?.manufacturer == null) 0 else 1, deviceTypeRef = DeviceType.GENERATOR)
                    list.add(generator!!)
                }
            }
            SystemCategory.ENCHARGE_ONLY -> {
                encharge = DeviceCount(typeArray[3], count = system?.expectedEnchargeCount ?: 0, maxVal = 12, minValue = system?.encharges?.size ?: 0, deviceTypeRef = DeviceType.ENCHARGE)
                list.add(encharge!!)
            }
            else -> {
                // nothing to be added for OTHER system ,
            }
        }
        val pref = PreferencesManager.getInstance(context)
        // The ACB row is left out only for ensemble sites without ACB installation enabled. Every
        // other category gets it, including Encharge-only and others.
        if (pref?.isACBInstallationEnabled != true && system?.getSystemCategory(context) == SystemCategory.ENSEMBLE) {
            // ACB is left out for ensemble sites unless ACB installation is enabled
        } else {
            val maxLimit = 39
            acb = DeviceCount(typeArray[6], count = system?.expectedAcbCount ?: 0, maxVal = maxLimit, minValue = system?.batteries?.size ?: 0, deviceTypeRef = DeviceType.AC_BATTERIES)
            list.add(acb!!)
        }
        data = list

        // Both validations run once here, so the ACB and generator rows start with limits that
        // match the loaded counts.
        validateACB()

        validateGenerator()

        // The listener re-runs ACB validation on Encharge or ACB edits and generator validation on
        // Solrovo edits, since those rows depend on them.
        requireView().findViewById<RecyclerView   >(R.id.deviceArray).adapter = DeviceTypeAdapter(data, object : CountUpdateListener {

            override fun onCountUpdate(count: DeviceCount) {
                Timber.i("${count.deviceType} count updated to ${count.count} (${count.minValue}, ${count.maxVal})")

                // Edits to the Encharge or ACB row re-run validateACB. Edits to the Solrovo row
                // re-run validateGenerator, which can disable the generator row.
                if(count.deviceType == deviceTypes[3] || count.deviceType == deviceTypes[6]) {
                    validateACB()
                }
                if(count.deviceType == deviceTypes[4]) {
                    validateGenerator()
                }
            }

        })

        val preferences = PreferencesManager.getInstance(context)
        // User is in IQ8-PV Supported AB.
        if (preferences?.abGatedFeatures?.output?.allowIQ8PVSupport == true) {
            // The toggle is made visible only when the stored IQ8 PV flag is already known and the
            // system has no other IQ8 microinverters. Otherwise it is not shown here.
            system?.isIQ8PVSystem()?.let {
                if (SystemUtils.hasOtherMicroInverters("IQ8", system) != true) {
                    setIq8pvToggleVisibility(View.VISIBLE, it)
                }
            }
        }
    }

    /**
     * Always returns new. A change from old sets shouldUpdateRemote and records event with the new
     * count. For example, stored 4 and entered 6 gives 6 and logs event with count 6.
     */
    private fun getUpdateValue(old : Int, new : Int, event: String) : Int {
        if (old != new) {
            shouldUpdateRemote = true
            this.eventsLogs.add(Pair(event, DalvazaEventParam(count = new)))
        }
        return new
    }

    /**
     * Creates the view model and attaches every observer to the view lifecycle, so observers do
     * not outlive the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(DeviceCountFragment::class.java.simpleName, "Screen started")
        countsViewModel = ViewModelProvider(this).get(AddDeviceCountsViewModel::class.java)
        countsViewModel.isSiteDetailsFetched.observe(viewLifecycleOwner, CountUpdateObserver(0, this))
        // A non-null save result logs the collected events, asks MainActivity to refresh the
        // system status and opens the devices screen.
        countsViewModel.activationData.observe(viewLifecycleOwner, Observer { isUpdated ->

            if (isUpdated != null) {
                DalvazaEventManager.getInstance(context)?.logEvents(eventsLogs)
                system?.run {
                    (activity as? MainActivity)?.refreshSystemStatusScreen(this.systemId)
                }
                addDevicesFragment()
            }
        })
        // Shows any error as a toast and then sets the repository's error text to null.
        countsViewModel.mErrorMessage.observe(viewLifecycleOwner, Observer {
            it?.let {
                activity.showInfoMessage(it)
            }
            countsViewModel.addDeviceRepo.clearErrorMessage()
        })

        // A non-null value shows the progress bar with that text, and null hides it.
        countsViewModel.loading.observe(viewLifecycleOwner, Observer {
            activity.showProgressbar(it)
        })
        // When the select_envoy dialog is open, it is filled with the last scanned serial and its
        // positive button is enabled.
        countsViewModel.responseData.observe(viewLifecycleOwner, Observer {
            (childFragmentManager.findFragmentByTag("select_envoy") as SelectEnsembleEnvoyDialog?)?.let { fragment ->
                val envoySerialNumber = this.serialNumber?.serialNumber
                fragment.selectedEnvoySerialNo = envoySerialNumber
                fragment.dialog?.findViewById<CustomEditText>(R.id.envoySerialNumberText)?.setText(envoySerialNumber)
                (fragment.dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with data for this request code are used. The parcelable under
        // serial_number replaces serialNumber even when no dialog is open.
        if (requestCode == SERIAL_NUMBER_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            serialNumber = data.getParcelableExtra<SerialNumber>("serial_number")
            (childFragmentManager.findFragmentByTag("select_envoy") as SelectEnsembleEnvoyDialog?)?.let { dialog ->
                val envoySerialNumber = this.serialNumber?.serialNumber
                dialog.selectedEnvoySerialNo = envoySerialNumber
                dialog.dialog?.findViewById<CustomEditText>(R.id.envoySerialNumberText)?.setText(envoySerialNumber)
                (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_device_count, container, false)

    /**
     * Asks MainActivity to refresh the system status so that the new counts are shown after this
     * screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTaskComplete(taskId: Int, result: Any?, isSuccessful: Boolean) {

        when (taskId) {
            // Handles the result of the local-storage check started from the envoy selection
            // dialog with this task id. The result is a list of already-stored serial numbers.
            // Items that are not SerialNumber are dropped.
            305 -> {
                val serialNumberList: HashMap<String, SerialNumber> = HashMap()
                val list = result as? ArrayList<*>

                val _list = list?.filterIsInstance<SerialNumber>()?.toCollection(ArrayList())

                _list?.let {
                    _list.forEach {
                        serialNumberList[it.serialNumber] = it    // Create hash map for quick access.
                    }
                }
                // Warn about serial numbers that are already stored locally.
                if (serialNumberList.keys.isNotEmpty()) {
                    // Serials deleted offline from this same system have that mark cleared and are
                    // not reported. Every other stored serial is collected for a warning.
                    val existingSerialList = serialNumberList.values.filterNotNull().fold(arrayListOf<SerialNumber>()) { acc, serialNumber ->
                        if (serialNumber.deletedOfflineFrom == system?.systemId) {
                            serialNumber.deletedOfflineFrom = null
                        } else {
                            if (serialNumber.deletedOfflineFrom != null) {
                                acc.add(serialNumber)
                            } else {
                                acc.add(serialNumber)
                            }
                        }
                        return@fold acc
                    }

                    // Each stored serial gets its own dialog, worded for this system or for
                    // another named system. The method then returns, so the scanned envoy is not
                    // added.
                    if (existingSerialList.isNotEmpty()) {
                        try {
                            existingSerialList.forEach { serialNumber ->

                                val isDeletedFromAlreadyPresentSystem = serialNumber.systemId == this.system?.systemId
                                val msg = "${getString(if (isDeletedFromAlreadyPresentSystem) R.string.sn_already_present_in_system else R.string.sn_already_present_in_other_system)}${if (isDeletedFromAlreadyPresentSystem) {
                                    ""
                                } else {
                                    ": ${serialNumber.sysName}\n \n" + String.format(getString(R.string.please_navigate_and_sync_the_system_with_enlighten), serialNumber.sysName)
                                }}"
                                val message: String = String.format(msg, serialNumber.serialNumber)

                                val fragmentView = requireView().findViewById<RecyclerView>(R.id.deviceList)
                                fragmentView?.adapter?.notifyDataSetChanged()
                                showErrorDialog(getString(R.string.invalid), message, getString(R.string.okay), null , 1)
                            }
                            return
                        }catch (e: Exception){
                            Timber.e(e.localizedMessage)
                            return
                        }
                    }
                }
                // Needs serialNumber to have been set by a scan; when it is null this throws. The
                // scanned envoy is added to the map under this system's id before addDevices
                // stores it.
                val envoySerialNumber = serialNumber?.serialNumber ?: throw NullPointerException()
                serialNumberList[envoySerialNumber] = SerialNumber(envoySerialNumber, system?.systemId, null, this.serialNumber?.envoySerialNumber)
                val serialNumbers = this.serialNumber?.let { listOf(it) }
                system?.let { system ->
                    if (serialNumbers != null) {
                        countsViewModel.addDeviceRepo.addDevices(countsViewModel.getApplication(), system.systemId, serialNumberList, DeviceType.ENVOY, system.createdOffline, serialNumbers, system, null, 0, false)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager is set before displayDataInUI attaches the adapter.
        requireView().findViewById<RecyclerView   >(R.id.deviceArray).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        displayDataInUI()

        // Focus moves to etClear first, away from any count field still being edited, and then the
        // counts are checked and saved.
        requireView().findViewById<Button>(R.id.bDone).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etClear).requestFocus()
            updateCountToRemote()
        }
        requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).apply {
            // The listener is attached after displayDataInUI, so checking the switch during setup
            // does not count as a change. Toggling back to the stored value clears the mark again.
            this.setOnCheckedChangeListener { _, isChecked ->
                this@DeviceCountFragment.isInstallingIQ8PVUpdated = (this@DeviceCountFragment.system?.isIQ8PVSystem() != isChecked)
            }
        }

        updateNavigationBar(getString(R.string.devices_and_array))
    }

    private fun updateNavigationBar(mSiteName: String?, mSysPriceType: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbDeviceNArray).apply {
            this.addHeaderTitles(mSiteName ?: "", mSysPriceType)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * No action is needed on this screen when connectivity changes.
     *
     * @param isConnected True if there is a valid network connection, false otherwise
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    /**
     * Shows the label and the switch with the stored flag. When the system already has an IQ8
     * microinverter, the switch is forced on and cannot be changed.
     */
    private fun setIq8pvToggleVisibility(visibility: Int, isEnabled: Boolean) {
        requireView().findViewById<TextView>(R.id.tvInstallingIQ8PVLabel).visibility = visibility
        requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).apply {
            this.visibility = visibility
            this.isChecked = isEnabled
            this.isEnabled = true
        }
        if (SystemUtils.hasMicroInverter("IQ8", system) == true) {
            requireView().findViewById<SwitchMaterial>(R.id.switchInstallIq8pv).apply {
                this.isChecked = true
                this.isEnabled = false
            }
        }
    }

    /**
     * Reloads the system from the database each time the visibility hint changes. It uses
     * countsViewModel, so it relies on onActivityCreated having run first.
     */
    override fun setUserVisibleHint(isVisibileToUser: Boolean) {
        Timber.i("setUserVisibleHint..")
        super.setUserVisibleHint(isVisibileToUser)
        system?.let {
            countsViewModel.let { viewModel ->
                val application: Context = viewModel.getApplication()
                viewModel.addDeviceRepo.fetchSystemFromDatabase(application, it.systemId, null)
            }
        }
    }

    /**
     * Shows the ratio alert only when both the PV ratio and the minimum storage count can be
     * computed; otherwise nothing is shown. Yes sets isYesClickedOnPvRatioAlert and re-runs
     * updateCountToRemote, which then skips this check.
     */
    private fun showNoExpectedEnchargeRatioAlert() {
        system?.let { system ->
            val serialNumber = system.envoys?.first()?.serialNumber
            system.expectedEnchargeCount.let { expectedEnchargeCount ->

                val minimumStorageCount = SystemUtils.getExpectedEnchargeCountForPowerRatio(
                        system, serialNumber, true)

                val pvRatio = SystemUtils.getPowerRatioOfConnectedEnvoyMI(system, serialNumber, true)

                if (pvRatio != null && minimumStorageCount != null) {
                    Utility.showNoExpectedEnchargeRatioAlert(context, this@DeviceCountFragment, pvRatio, expectedEnchargeCount, true, DialogInterface.OnClickListener { dialogInterface, _ ->
                        isYesClickedOnPvRatioAlert = true
                        dialogInterface.dismiss()
                        updateCountToRemote()
                    }, null)
                }
            }

        }
    }

    /**
     * Offers only envoys whose part-number prefix is in the M-series or IQ list. The dialog is
     * added under the select_envoy tag, which onActivityResult and the responseData observer look
     * up.
     */
    private fun showSelectEnsembleEnvoyDialog() {

        val selectEnvoyDialog = SelectEnsembleEnvoyDialog()
        selectEnvoyDialog.envoys = system?.envoys?.filter {
            val prefix = it.partNumber?.let { partNumber -> getEnvoyPartPrefix(partNumber) }
            Constants.MSeriesEnvoy.ENVOYS.contains(prefix) || Constants.IQEnvoy.ENVOYS.contains(prefix)
        }
        selectEnvoyDialog.expectedEnvoyCount = system?.expectedEnvoyCount
        // Adding a new envoy requires a scanned serial, which is checked for local storage before
        // onTaskComplete adds it. Picking an existing envoy stores it as the ensemble envoy and
        // re-runs updateCountToRemote.
        selectEnvoyDialog.envoySelectedListener = { sn, isAddNewEnvoySelected ->
            if (isAddNewEnvoySelected) {
                val serialNumber = listOf((this.serialNumber?.serialNumber ?: throw NullPointerException()))
                if (serialNumber.isNotEmpty()) {
                    context?.run {
                        DatabaseUtil.IsLocallyStoredAsync(DatabaseHelper.getInstance(this), serialNumber.first(), DeviceType.ENVOY, 305, this@DeviceCountFragment).execute()
                    }
                }

            } else {
                system?.ensembleEnvoy = sn
                isEnsembleEnvoySelected = true
                updateCountToRemote()
            }
        }
        // A scan from the predefined list uses input type 0; otherwise input type 1 is used.
        selectEnvoyDialog.onClickListener = { isPredefinedListScanned ->
            if (isPredefinedListScanned) {
                startSerialNumberActivity(0)
            } else {
                startSerialNumberActivity(1)
            }
        }
        selectEnvoyDialog.show(childFragmentManager, "select_envoy")
    }

    /**
     * Re-enables the ACB row. When Encharge count is above 0 and the site is not Encharge-only,
     * the ACB maximum becomes the stored expected ACB count. Refreshes are posted to the list
     * rather than run during the current callback.
     */
    private fun validateACB()
    {
        val previousEnabledState = acb?.isEnabled
        acb?.apply {
            this.isEnabled = true
        }
        if(acb != null && (encharge?.count?:0) > 0) {
            if(this.system?.getSystemCategory(context)!=SystemCategory.ENCHARGE_ONLY) {
                acb?.maxVal = system?.expectedAcbCount?:0
                requireView().findViewById<RecyclerView>(R.id.deviceArray).post(AdapterRefreshRunnable(0, this))
            }
        }
        // A second refresh is posted when the enabled state changed, which here happens only if
        // the row was disabled before.
        if(previousEnabledState != acb?.isEnabled) {
            requireView().findViewById<RecyclerView>(R.id.deviceArray).post(AdapterRefreshRunnable(1, this))
        }

    }
    /**
     * Re-enables the generator row first, so a row disabled earlier comes back once a Solrovo is
     * expected again. For example, a Solrovo count of 0 with none installed disables the row and
     * resets its count to minValue.
     */
    private fun validateGenerator()
    {
        val previousEnabledState = generator?.isEnabled
        generator?.apply {
            this.isEnabled = true
        }
        if(generator != null ) {
            // The generator row stays enabled only while an Solrovo is expected or present;
            // otherwise it is disabled and reset to its minimum.
            if((solrovo?.count ?: 0) > 0 || system?.solroVo?.size ?: 0 > 0) {

            } else {
                generator?.isEnabled = false
                generator?.count = generator?.minValue ?: 0
            }
        }
        if(previousEnabledState != generator?.isEnabled) {
            requireView().findViewById<RecyclerView>(R.id.deviceArray).post(ValidateGeneratorRefreshRunnable(generator!!, this, null))
        }
    }

    /**
     * Set by the switch listener and read in updateCountToRemote. For example, a stored null flag
     * with the switch turned on gives true.
     */
    private var isInstallingIQ8PVUpdated = false
}

// The info message and loader of the hosting activity, as this screen shows them.
private fun FragmentActivity?.showInfoMessage(message: String) {
    // Does nothing when the fragment has no activity.
    this ?: return
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

private fun FragmentActivity?.showProgressbar(message: String?) {
    // A non-null text shows the progress bar with that text, and null hides it.
    if (message != null) Utility.showProgressBar(context = this, message = message) else Utility.hideProgressBar(this)
}

private fun BaseRepo.clearErrorMessage() {
    // Sets the repository's error LiveData to null.
    getErrorText().value = null
}
