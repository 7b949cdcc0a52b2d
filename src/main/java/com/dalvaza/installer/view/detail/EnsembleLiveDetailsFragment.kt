/*
 * Shows live data that XbeeEnsembleDataManager reads over Bluetooth from one device handed in
 * through newInstance, in one of two panels chosen by isSolrovo. verifyAndScanDevices is the
 * single entry for every start and retry. It checks permissions and then either routes to a
 * location or Bluetooth panel or starts a scan; a found device posts fetchInfoRunnable on a
 * main-looper Handler. fetchInfo asks the manager for data, and on success showLayout(LIVE_DATA)
 * passes the manager's ensembleDeviceData to updateUi. updateUi fills the chosen panel and, for
 * the four-column panel, the details of the column picked by miColumn through showPcuData. Whether
 * ensembleDeviceData is still null decides both the loader style and whether a rescan first blanks
 * the screen.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnsembleLiveDetailsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ble.BmuState
import com.dalvaza.installer.model.data.ble.EcState
import com.dalvaza.installer.model.data.ble.EncBmuState
import com.dalvaza.installer.model.data.ble.SolrovoErrorFlag
import com.dalvaza.installer.model.data.ble.SolrovoRelayStateFlag
import com.dalvaza.installer.model.data.ble.SolrovoRelayStatus
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.model.data.ble.PLCDeviceStatus
import com.dalvaza.installer.model.data.ble.PcuCounterEvents
import com.dalvaza.installer.model.data.ble.PcuOperatingState
import com.dalvaza.installer.utils.StatusIndicatorConstants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.XBeeBleCommunicationManager
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.StateIndicatorView
import com.dalvaza.installer.view.custom.StatusIndicatorView
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Needs its arguments from newInstance before onCreateView runs. showLayout and showLoader catch
 * the exception requireView throws once the view is gone, and updateUi skips its work through
 * view?., so callbacks that arrive late change nothing on screen.
 */
class EnsembleLiveDetailsFragment : BaseFragment() {

    /**
     * Created in the scan callback on the main looper, so fetchInfoRunnable runs on the UI thread.
     * It stays null until the first device is found, and onDestroy removes the pending runnable
     * and clears it.
     */
    private var handler: Handler? = null

    /**
     * Set in onCreateView and used for the toolbar and button2; most other views are reached
     * through findViewById on the root view.
     */
    private var binding: FragmentEnsembleLiveDetailsBinding? = null
    /**
     * Holds the title and the newline-joined details for the Solrovo error dialog. It stays null
     * until an error has been reported.
     */
    private var epError: Pair<String, String>? = null
    /**
     * Null until updateUi first receives data, and never reset to null here. While it is null,
     * showLoader uses the blocking progress dialog and verifyAndScanDevices hides every panel
     * before scanning. Afterwards the toolbar's secondary loader is used and the last data stays
     * visible during a rescan. showPcuData reads the microinverter list from it.
     */
    private var ensembleDeviceData: EnsembleDeviceData? = null
    /**
     * Read from the arguments in onCreateView. It supplies the serial number for titles and loader
     * texts and is passed with !! to scanForDevices.
     */
    private var ensembleDevice: EnsembleDevice? = null
    /**
     * Epoch milliseconds of the last fetch that returned data. Starting at 0 makes the first run
     * of fetchInfoRunnable always pass its 10000 ms gate.
     */
    private var lastFetch: Long = 0
    /**
     * Fixed in onCreateView from the device type. It picks the title, the live panel that
     * showLayout reveals, the branch updateUi fills and the no-device text.
     */
    private var isSolrovo = false

    /**
     * Index 0 to 3 of the selected column. updateMiDetailsView uses it for the highlight and
     * showPcuData uses it as the index into pcu_live_stats; only the column click listeners change
     * it.
     */
    private var miColumn = 0

    companion object {
        /**
         * Callers need to pass a non-null device, because once permissions are granted
         * verifyAndScanDevices hands it to scanForDevices with !!, which throws on null. A null
         * device also makes isSolrovo false.
         */
        fun newInstance(ensembleDevice: EnsembleDevice?): EnsembleLiveDetailsFragment {
            return EnsembleLiveDetailsFragment().apply {
                // Kept in the arguments, so onCreateView reads the device back when the system
                // recreates the fragment.
                arguments = Bundle().apply { putParcelable("ENSEMBLE_DEVICE", ensembleDevice) }
            }
        }

        /**
         * NONE has no branch in showLayout, so it only hides all five panels; each of the other
         * values hides them and then reveals one.
         */
        enum class LayoutView {
            NONE, LIVE_DATA, NO_DEVICE, LOCATION, BLUETOOTH
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the same "ENSEMBLE_DEVICE" key that newInstance writes. A fragment built without
        // newInstance has no arguments and gets null here.
        ensembleDevice = arguments?.getParcelable("ENSEMBLE_DEVICE")
        // Compares the device's deviceType string with DeviceType.SOLROVO.value; any other type,
        // or a missing one, takes the non-isSolrovo path everywhere.
        isSolrovo = ensembleDevice?.deviceType == DeviceType.SOLROVO.value
        return FragmentEnsembleLiveDetailsBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView, so isSolrovo is already set from the arguments.
        val title =
            if (isSolrovo) getString(R.string.solrovo_real_time_data) else getString(R.string.encharge_real_time_data)


        binding?.tbSolrovoLiveDetails?.apply {

            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }

        }

        /*
        Highlight the selected microinverter column
         */
        view.findViewById<View>(R.id.layoutEnchargeRealTimeData)?.apply {
            // Runs before any data has arrived, with miColumn still 0, so the first column starts
            // highlighted.
            updateMiDetailsView(this)
        }

        /**
         * Step 1: check if permission needs to be asked
         */
        verifyAndScanDevices()


        /**
         * Event Logging
         */
        val bundle = Bundle()
        // Logged once per view creation with the device type and serial number; both are null when
        // no device was passed.
        bundle.putString("DeviceType", ensembleDevice?.deviceType)
        bundle.putString("serialNumber", ensembleDevice?.serialNumber)
        AnalyticsUtil.getInstance()
            .logEvent(context, "ensemble_live_status_screen", bundle)

        /**
         * Click listeners
         */
        view.findViewById<View>(R.id.layoutBluetooth).apply {
            // Every retry control here, on the Bluetooth, no-device and location panels and on
            // button2, reruns the full check-and-scan path rather than only fetching again.
            findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener {
                verifyAndScanDevices()
            }
        }
        view.findViewById<View>(R.id.layoutNoDevice).apply {
            findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener {
                verifyAndScanDevices()
            }
        }
        view.findViewById<View>(R.id.layoutLocation).apply {
            findViewById<AppCompatButton>(R.id.bAllowLocationAccess).setOnClickListener {
                verifyAndScanDevices()
            }
        }
        binding?.button2?.apply {
            setOnClickListener {
                verifyAndScanDevices()
            }
        }
        // The dialog appears only after updateUi has stored an error in epError; until then a tap
        // does nothing.
        view.findViewById<ImageView>(R.id.ivSolrovoErrorStatus).setOnClickListener {
            epError?.let {
                AlertDialog.Builder(requireContext())
                    .setTitle(it.first)
                    .setMessage(it.second)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
        view.findViewById<View>(R.id.layoutEnchargeRealTimeData)?.apply {
            // Column taps only re-highlight and redraw the details from the stored
            // ensembleDeviceData; no new data is fetched. The values 0 to 3 follow the index order
            // of pcu_live_stats that showPcuData uses.
            findViewById<View>(R.id.tableColumn1).setOnClickListener {
                miColumn = 0
                updateMiDetailsView(this)
                showPcuData()
            }
            findViewById<View>(R.id.tableColumn2).setOnClickListener {
                miColumn = 1
                updateMiDetailsView(this)
                showPcuData()
            }
            findViewById<View>(R.id.tableColumn3).setOnClickListener {
                miColumn = 2
                updateMiDetailsView(this)
                showPcuData()
            }
            findViewById<View>(R.id.tableColumn4).setOnClickListener {
                miColumn = 3
                updateMiDetailsView(this)
                showPcuData()
            }
        }
    }


    /**
     * Falls back to the resource text when first is null or empty. For example, a null revision
     * gives the R.string.na text, while "3" is shown as it is.
     */
    private fun getDisplayString(first: String?, @StringRes res: Int): String {
        return if (first.isNullOrEmpty()) getString(res) else first
    }

    /**
     * Posted once per successful scan and never reposted by itself, so it triggers at most one
     * fetch per scan. Any exception thrown by fetchInfo is dropped here.
     */
    private val fetchInfoRunnable: Runnable = object : Runnable {
        override fun run() {

            // Fetches only when more than 10000 ms have passed since lastFetch. With lastFetch at
            // 0 the first run always fetches. If data arrived at time t and a rescan runs the
            // runnable again at t + 6000, 6000 is not above 10000 and no fetch happens.
            if (Date().time - lastFetch > 10000) {
                try {
                    fetchInfo()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Shows a loader and asks the manager for device data. On the UI thread it then hides the
     * loader and shows either the live panel or the retry snackbar. The callback's data serves
     * only as a success check; showLayout then reads the manager's own ensembleDeviceData.
     */
    private fun fetchInfo() {
        val msg = getString(
            R.string.communicating_with_device_s,
            getDeviceTypeString(),
            ensembleDevice?.serialNumber
        )
        showLoader(true, msg)

        context?.apply {
            XbeeEnsembleDataManager.getInstance()
                .fetchDeviceData(this) { deviceData ->
                    activity?.runOnUiThread {
                        showLoader(false)
                        if (deviceData != null) {
                            // Recorded only on success, so a failed fetch leaves the 10000 ms gate
                            // open for the next scan.
                            lastFetch = Date().time
                            showLayout(LayoutView.LIVE_DATA)
                        } else {
                            // A null result means no data. The user gets the retry snackbar and
                            // the current panel stays as it was.
                            deviceNotReachableToast()
                        }
                    }
                }
        }
    }

    /**
     * The snackbar stays until it is dismissed or its retry action is tapped, which reruns
     * verifyAndScanDevices. requireView throws if the view is already gone.
     */
    private fun deviceNotReachableToast() {
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.container),
            getString(R.string.move_closer_to_the_to_view_live_data, getDeviceTypeString()),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(R.string.retry) {
            verifyAndScanDevices()
        }.show()
    }

    /**
     * Needs a view that holds all four tableColumn ids, since each lookup is forced with !!. All
     * four are reset to unselected first, so exactly one column ends up selected.
     */
    private fun updateMiDetailsView(view: View) {
        // update columns to view mi details
        view.findViewById<View>(R.id.tableColumn1)!!
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        view.findViewById<View>(R.id.tableColumn2)!!
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        view.findViewById<View>(R.id.tableColumn3)!!
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        view.findViewById<View>(R.id.tableColumn4)!!
            .setBackgroundResource(R.drawable.selector_mi_column_unselected)
        // The value 3, and any value outside 0 to 2, falls through to the fourth column.
        when (miColumn) {
            0 -> {
                view.findViewById<View>(R.id.tableColumn1)
            }
            1 -> {
                view.findViewById<View>(R.id.tableColumn2)
            }
            2 -> {
                view.findViewById<View>(R.id.tableColumn3)
            }
            else -> {
                view.findViewById<View>(R.id.tableColumn4)
            }
        }!!.setBackgroundResource(R.drawable.selector_mi_column_selected)
    }

    /**
     * A null argument changes nothing, and the previous values stay on screen. Otherwise the data
     * is stored for showPcuData and the column clicks, and then one of the two panels is filled.
     * Each panel's views are found inside its own layout, and the whole update is skipped when the
     * fragment has no view.
     */
    private fun updateUi(ensembleDeviceData: EnsembleDeviceData?) {
        ensembleDeviceData?.also {
            this.ensembleDeviceData = it

            if (isSolrovo) {

                // For Solrovo
                view?.findViewById<View>(R.id.layoutSolrovoStatus)?.apply {

                    findViewById<TextView>(R.id.tvSolroVo).text =
                        "${getString(R.string.solrovo)} -  ${ensembleDevice?.serialNumber}"
                    // Shows the phone's time of this update, on a 12-hour clock with an AM/PM
                    // marker; it is not a timestamp from the device.
                    val df: DateFormat =
                        SimpleDateFormat(
                            "dd MMM yyyy, hh:mm a",
                            Locale.getDefault()
                        )
                    val date = Date()
                    findViewById<TextView>(R.id.tvTimeLastUpdated).text = df.format(date)


                    this@EnsembleLiveDetailsFragment.ensembleDeviceData?.appVersion?.revision?.apply {
                        // The result of take is discarded, so this line changes nothing on
                        // screen.
                        take(2)
                    }

                    // Signal strength is set to a fixed 2 and its text to a dash; neither value
                    // comes from the polled data.
                    findViewById<StateIndicatorView>(R.id.epSignalStrength).setStrength(2)
                    findViewById<TextView>(R.id.tvEpSignal).text = "-"
                    // Builds "Current State: " plus the relay status text for ep_Current_State, or
                    // the unknown text when the id is missing or has no match.
                    findViewById<TextView>(R.id.tvEpState).text = StringBuilder().run {
                        append("Current State: ")
                        append(
                            getDisplayString(
                                SolrovoRelayStatus.getForId(
                                    ensembleDeviceData?.solrovoPollData?.telemetry?.ep_Current_State
                                )
                                    ?.getDisplayText(findViewById<TextView>(R.id.tvEpState).context), R.string.unknown
                            )
                        )
                        toString()
                    }

                    // process error from the solrovo telemetry
                    SolrovoErrorFlag.processError(
                        findViewById<TextView>(R.id.tvEpState).context,
                        ensembleDeviceData?.solrovoPollData?.telemetry?.ep_Error_Flags
                    ).let { errorPair ->


                        if (errorPair?.first != null) {

                            // processError can return null or a pair; only a non-null title
                            // reveals the error icon and text.
                            findViewById<TextView>(R.id.tvSolrovoErrorStatus).apply {
                                text = errorPair.first
                            }

                            findViewById<ImageView>(R.id.ivSolrovoErrorStatus).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tvSolrovoErrorStatus).visibility =
                                View.VISIBLE

                            var moreInfoText = ""
                            // Adds a newline after every detail line. For example, details "A" and
                            // "B" give "A\nB\n", which becomes the message of the dialog opened
                            // from ivSolrovoErrorStatus.
                            errorPair.second.forEach { moreInfoText = "$moreInfoText$it\n" }
                            // The !! holds because the enclosing check already found first to be
                            // non-null.
                            epError = Pair(errorPair.first!!, moreInfoText)


                        }
                        else {
                            // Hides the icon and the text when no error title came back.
                            findViewById<ImageView>(R.id.ivSolrovoErrorStatus).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.tvSolrovoErrorStatus).visibility =
                                View.GONE
                        }
                    }

                    // Each version line falls back to the na text when the revision is null or
                    // empty; the same pattern repeats for the four version lines below.
                    findViewById<TextView>(R.id.tvEpAppVersion).text =
                        getString(
                            R.string.app_version,
                            getDisplayString(
                                this@EnsembleLiveDetailsFragment.ensembleDeviceData?.appVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEpBootLoaderVersion).text =
                        getString(
                            R.string.boot_loader_version,
                            getDisplayString(
                                this@EnsembleLiveDetailsFragment.ensembleDeviceData?.bootLoaderVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEpDmirVersion).text =
                        getString(
                            R.string.dmir_version,
                            getDisplayString(
                                this@EnsembleLiveDetailsFragment.ensembleDeviceData?.dmirVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEpZigBeeAppVersion).text =
                        getString(
                            R.string.zigbee_app_version,
                            getDisplayString(
                                this@EnsembleLiveDetailsFragment.ensembleDeviceData?.zbAppVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEpZigbeeBootloaderVersion).text =
                        getString(
                            R.string.zigbee_bootloader_version,
                            getDisplayString(
                                this@EnsembleLiveDetailsFragment.ensembleDeviceData?.zbBootLoaderVersion?.revision,
                                R.string.na
                            )
                        )

                    // A missing grid state leaves the text empty, rather than showing the na text
                    // used elsewhere.
                    findViewById<TextView>(R.id.tvGridGoodTimer).text =
                        this@EnsembleLiveDetailsFragment.ensembleDeviceData?.solrovoPollData?.telemetry?.gridState?.getString(
                            findViewById<TextView>(R.id.tvGridGoodTimer).context
                        ) ?: ""

                    // Uses let, not ?.let, so a missing relay state is passed on as null and
                    // getStatus decides which string to show for it. Each of the five columns
                    // tests one flag against the same value.
                    ensembleDeviceData?.solrovoPollData?.telemetry?.ep_Relay_State.let { ep_Relay_State ->
                        findViewById<View>(R.id.table1Column1).run {
                            // The column title comes from a string resource, and the content comes
                            // from the string id that getStatus returns.
                            setColumnValue(
                                this,
                                getString(R.string.mid),
                                "" + getString(SolrovoRelayStateFlag.getStatus(ep_Relay_State, SolrovoRelayStateFlag.EP_RLY_STAT_MID))
                            )
                        }

                        findViewById<View>(R.id.table1Column2).run {
                            setColumnValue(
                                this,
                                getString(R.string.ec1_l1),
                                "" + getString(SolrovoRelayStateFlag.getStatus(ep_Relay_State, SolrovoRelayStateFlag.EP_RLY_STAT_EC1_L1))
                            )
                        }

                        findViewById<View>(R.id.table1Column3).run {
                            setColumnValue(
                                this,
                                getString(R.string.ec1_l2),
                                "" + getString(SolrovoRelayStateFlag.getStatus(ep_Relay_State, SolrovoRelayStateFlag.EP_RLY_STAT_EC1_L2))
                            )
                        }

                        findViewById<View>(R.id.table1Column4).run {
                            setColumnValue(
                                this,
                                getString(R.string.nft_l1),
                                "" + getString(SolrovoRelayStateFlag.getStatus(ep_Relay_State, SolrovoRelayStateFlag.EP_RLY_STAT_NFT_L1))
                            )
                        }
                        findViewById<View>(R.id.table1Column5).run {
                            setColumnValue(
                                this,
                                getString(R.string.nft_n),
                                "" + getString(SolrovoRelayStateFlag.getStatus(ep_Relay_State, SolrovoRelayStateFlag.EP_RLY_STAT_NFT_N))
                            )
                        }
                    }


                    // telemetry may be null here. Each value is read through it?., so a missing
                    // block shows the na text in all nine cells.
                    ensembleDeviceData?.solrovoPollData?.telemetry.let {

                        // Row 2 shows the com_ readings, row 3 the grid_ readings and row 4 the
                        // gen_ readings, each as L1 voltage, L2 voltage and frequency.
                        findViewById<View>(R.id.table2Column1).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l1),
                                getDisplayString(it?.com_AC_L1_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table2Column2).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l2),
                                getDisplayString(it?.com_AC_L2_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table2Column3).run {
                            setColumnValue(
                                this,
                                getString(R.string.frequency),
                                getDisplayString(it?.com_AC_Freq?.toFrequencyValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table3Column1).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l1),
                                getDisplayString(it?.grid_AC_L1_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table3Column2).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l2),
                                getDisplayString(it?.grid_AC_L2_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table3Column3).run {
                            setColumnValue(
                                this,
                                getString(R.string.frequency),
                                getDisplayString(it?.grid_AC_Freq?.toFrequencyValue(), R.string.na)
                            )
                        }


                        findViewById<View>(R.id.table4Column1).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l1),
                                getDisplayString(it?.gen_AC_L1_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table4Column2).run {
                            setColumnValue(
                                this,
                                getString(R.string.voltage_l2),
                                getDisplayString(it?.gen_AC_L2_V?.toVoltageValue(), R.string.na)
                            )
                        }

                        findViewById<View>(R.id.table4Column3).run {
                            setColumnValue(
                                this,
                                getString(R.string.frequency),
                                getDisplayString(it?.gen_AC_Freq?.toFrequencyValue(), R.string.na)
                            )
                        }
                    }


                }

            } else {
                // For Encharge
                view?.findViewById<View>(R.id.layoutEnchargeRealTimeData)?.apply {
                    // updateUI with details


                    findViewById<TextView>(R.id.tvEnchargeSN).text =
                        "${getString(R.string.encharge)} - ${ensembleDevice?.serialNumber}"

                    // The same phone-side update time as in the other panel.
                    val df: DateFormat =
                        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                    val date = Date()
                    findViewById<TextView>(R.id.tvEncgargeLastUpdated).text = df.format(date)


                    // The same fixed signal display as in the other panel; it is not read from the
                    // data.
                    findViewById<StateIndicatorView>(R.id.ecSignalStrength).setStrength(2)
                    findViewById<TextView>(R.id.tvEcDBMSignal).text =
                        "-"


                    // Appends a percent sign to soC, so 85 becomes "85%"; without bmu_live_stats
                    // the na text is shown.
                    findViewById<TextView>(R.id.tvChargingPercent).text =
                        getDisplayString(
                            ensembleDeviceData?.enchargePollData?.bmu_live_stats?.run { "$soC%" },
                            R.string.na
                        )


                    // The lookup by derivedEnchargeState falls back to na when the value is
                    // missing or no entry matches; the BmuState line below works the same way.
                    findViewById<TextView>(R.id.tvEnchargeState).text = getString(
                        R.string.encharge_state,
                        getDisplayString(
                            EcState.getForIndex(ensembleDeviceData?.enchargePollData?.derivedEnchargeState)
                                ?.getDisplayText(findViewById<TextView>(R.id.tvEnchargeState).context),
                            R.string.na
                        )
                    )

                    findViewById<TextView>(R.id.tvBmuState).text = getString(
                        R.string.bmu_state_s,
                        getDisplayString(
                            BmuState.getForIndex(ensembleDeviceData?.enchargePollData?.bmu_live_stats?.bmu_state)
                                ?.getDisplayText(findViewById<TextView>(R.id.tvBmuState).context),
                            R.string.na
                        )
                    )

                    // An error is shown only when the code maps to an entry that has display text;
                    // otherwise the error line and the icon are hidden.
                    val bmuError =
                        EncBmuState.getForId(ensembleDeviceData?.enchargePollData?.bmu_live_stats?.bmu_error_code)
                    val bmuErrorText = bmuError?.getDisplayText(context)

                    if (bmuErrorText != null) {
                        findViewById<TextView>(R.id.tvEnchargeError).apply {
                            text = bmuErrorText
                            visibility = View.VISIBLE
                        }

                        findViewById<ImageView>(R.id.ivEnchargeStatusIcon).visibility = View.VISIBLE

                        // every reported BMU error is expected to carry an info text
                        bmuError!!.getInfoText(context)!!
                    } else {
                        findViewById<TextView>(R.id.tvEnchargeError).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivEnchargeStatusIcon).visibility = View.GONE
                    }


                    // getFlashPattern supplies both the indicator style and, through detail, the
                    // text shown below it. A missing led_status is looked up as 100.
                    val indicatorType = StatusIndicatorConstants.getFlashPattern(
                        context,
                        ensembleDeviceData?.enchargePollData?.led_status ?: 100
                    )
                    findViewById<StatusIndicatorView>(R.id.siEnchargeStatus).setIndicatorType(
                        indicatorType
                    )
                    findViewById<TextView>(R.id.tvLedStatusIdle).text = indicatorType.detail


                    // The same percent formatting as the charge text, applied to soH.
                    findViewById<TextView>(R.id.tvStateOfHealth).text =
                        getString(
                            R.string.state_of_health,
                            getDisplayString(
                                ensembleDeviceData?.enchargePollData?.bmu_live_stats?.run { "$soH%" },
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcBatteryControllerVersion).text =
                        getString(
                            R.string.battery_controller_version,
                            getDisplayString(
                                ensembleDeviceData?.appVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcBootLoaderVersion).text =
                        getString(
                            R.string.boot_loader_version,
                            getDisplayString(
                                ensembleDeviceData?.bootLoaderVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcSwiftFirmwareVersion).text =
                        getString(
                            R.string.swift_firmware_version,
                            getDisplayString(
                                ensembleDeviceData?.swiftVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcDmirVersion).text =
                        getString(
                            R.string.dmir_bank_number,
                            getDisplayString(
                                ensembleDeviceData?.dmirVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcZigBeeAppVersion).text =
                        getString(
                            R.string.zigbee_app_version,
                            getDisplayString(
                                ensembleDeviceData?.zbAppVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcZigbeeBootloaderVersion).text =
                        getString(
                            R.string.zigbee_bootloader_version,
                            getDisplayString(
                                ensembleDeviceData?.zbBootLoaderVersion?.revision,
                                R.string.na
                            )
                        )

                    findViewById<TextView>(R.id.tvEcBmuFirmwareVersion).text =
                        getString(
                            R.string.bmu_firmware_version,
                            getDisplayString(ensembleDeviceData?.bmuVersion?.revision, R.string.na)
                        )

                    // Always shows the na text, because the value passed is a literal null.
                    findViewById<TextView>(R.id.tvEcBmuDcFrequency).text =
                        getString(
                            R.string.bmu_dc_frequency,
                            getDisplayString(null, R.string.na)
                        )

                    // bat_pack_curr is divided by 10 and printed with toString. For example, 125
                    // gives 12.5, shown as "12.5 Amp", and -40 gives "-4.0 Amp".
                    findViewById<TextView>(R.id.tvEcBmuDcCurrent).text =
                        getString(
                            R.string.bmu_dc_current,
                            getDisplayString(
                                ensembleDeviceData?.enchargePollData?.bmu_live_stats?.run {
                                    (bat_pack_curr.toDouble() / 10).toCurrentValue()
                                },
                                R.string.na
                            )
                        )


                    // assign arrays of viewId
                    val tableColumns = arrayOf(
                        findViewById<View>(R.id.tableColumn1),
                        findViewById<View>(R.id.tableColumn2),
                        findViewById<View>(R.id.tableColumn3),
                        findViewById<View>(R.id.tableColumn4)
                    );
                    // count is the next column index. count++ runs before "Micro $count" is built,
                    // so the first entry fills column index 0 with the title "Micro 1" and the
                    // second fills index 1 with "Micro 2".
                    var count = 0
                    // Expects at most four entries, one per column. An exception here propagates
                    // to the catch in showLayout, which ends the update before showPcuData runs.
                    ensembleDeviceData?.enchargePollData?.pcu_live_stats?.forEach { statistics ->
                        setColumnValue(
                            tableColumns[count++]!!,
                            "Micro $count",
                            statistics.w.toPowerValue()
                        )
                    }

                    /**
                     * Show details of the selected microinverter
                     */
                    showPcuData()

                }
            }
        }
    }

    /**
     * Fills the details block for the entry at miColumn from the stored data. It is called after
     * each data update and after each column tap.
     */
    private fun showPcuData() {

        try {
            // get throws when the list has fewer than miColumn + 1 entries; the catch below logs
            // this and the details keep their previous text. A null list gives a null statistics
            // and the na texts.
            val statistics = ensembleDeviceData?.enchargePollData?.pcu_live_stats?.get(miColumn);

            view?.findViewById<View>(R.id.layoutEnchargeRealTimeData)?.findViewById<View?>(
                R.id.layoutMicroinvertersDetails
            )?.apply {


                // These lookups use requireView, so they search the whole fragment view, not only
                // the details block this apply targets.
                requireView().findViewById<TextView>(R.id.tvMicroinverterSnNumber).text =
                    getString(
                        R.string.sn_number,
                        getDisplayString(statistics?.serial_number, R.string.na)
                    )

                requireView().findViewById<TextView>(R.id.tvState).text = getString(
                    R.string.microinverter_state,
                    getDisplayString(
                        PcuOperatingState.getForId(statistics?.operating_State)
                            ?.getDisplayText(context), R.string.na
                    )
                )

                // Only whether processError returns any entries matters: any counter event shows
                // the error line, and none hides it.
                requireView().findViewById<TextView>(R.id.tvPcuError).apply {
                    val showView =
                        PcuCounterEvents.processError(
                            context,
                            statistics?.pcu_counter_events
                        ).isNotEmpty();

                    visibility = if (showView) View.VISIBLE else View.GONE
                }

                requireView().findViewById<TextView>(R.id.tvPlcCommunicationStatus).text =
                    getString(
                        R.string.plc_communication_status,
                        getDisplayString(
                            PLCDeviceStatus.getForIndex(statistics?.plccommstate)?.getDisplayText(
                                context
                            ), R.string.na
                        )
                    )

                requireView().findViewById<TextView>(R.id.tvReactivePower).text = getString(
                    R.string.reactive_power,
                    getDisplayString(statistics?.vAr?.toPowerValue(), R.string.na)
                );

                requireView().findViewById<TextView>(R.id.tvDmirVersion).text = getString(
                    R.string.fw_version,
                    getDisplayString(
                        ensembleDeviceData?.pcuDmirVersion?.revision,
                        R.string.na
                    )
                );

                requireView().findViewById<TextView>(R.id.tvAcVoltage).text = getString(
                    R.string.ac_voltage,
                    getDisplayString(statistics?.v?.toVoltageValue(), R.string.na)
                );

                requireView().findViewById<TextView>(R.id.tvDcVoltage).text = getString(
                    R.string.dc_voltage,
                    getDisplayString(statistics?.dcv?.toVoltageValue(), R.string.na)
                );

                requireView().findViewById<TextView>(R.id.tvAcFrequency).text = getString(
                    R.string.ac_frequency,
                    getDisplayString(statistics?.hz?.toFrequencyValue(), R.string.na)
                );

                requireView().findViewById<TextView>(R.id.tvDcFrequency).text = getString(
                    R.string.dc_frequency,
                    getDisplayString(null, R.string.na)
                );

                // Rounds the current to two decimals with half-even rounding before printing. For
                // example, 1.235 becomes 1.24 and 1.225 becomes 1.22, shown as "1.24 Amp".
                requireView().findViewById<TextView>(R.id.tvAcCurrent).text = getString(
                    R.string.ac_current,
                    getDisplayString(
                        BigDecimal(statistics?.a?.toString())
                            .setScale(2, RoundingMode.HALF_EVEN).toCurrentValue(),
                        R.string.na
                    )
                );

                requireView().findViewById<TextView>(R.id.tvDcCurrent).text = getString(
                    R.string.dc_current,
                    getDisplayString(
                        BigDecimal(statistics?.dca?.toString()).setScale(2, RoundingMode.HALF_EVEN)
                            .toCurrentValue(),
                        R.string.na
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception in the block, including the index lookup, ends the redraw here and is
            // only logged.
            Timber.i("error on adding pcu view${e.localizedMessage}")
        }
    }

    /**
     * Formats with two decimals and the default locale's decimal separator, so 230.456 gives
     * "230.46 W".
     */
    private fun Number.toPowerValue(): String {
        return "%.2f W".format(toDouble())
    }

    /**
     * Converts to Float first and then formats with two decimals, so 240 gives "240.00 V".
     */
    private fun Number.toVoltageValue(): String {
        return "%.2f V".format(toFloat())
    }

    /**
     * Two decimals with the Hz unit, so 60 gives "60.00 Hz".
     */
    private fun Number.toFrequencyValue(): String {
        return "%.2f Hz".format(toFloat())
    }

    /**
     * Does no rounding, because the text is the number's own toString; callers round first, as
     * showPcuData does with setScale(2).
     */
    private fun Number.toCurrentValue(): String {
        return "${this} Amp"
    }

    /**
     * Needs a view that holds tvTitle and tvContent, such as each tableColumn cell and each
     * tableNColumnM cell.
     */
    private fun setColumnValue(view: View, title: String, content: String) {
        view.findViewById<TextView>(R.id.tvTitle).apply {
            setText(title)
        }
        view.findViewById<TextView>(R.id.tvContent).apply {
            setText("" + content)
        }
    }

    /**
     * Network changes are ignored on this screen.
     */
    override fun onConnectivityChange(connected: Boolean, tag: NetworkCallbackState) {}

    /**
     * Removes the pending fetch so it cannot run after the fragment is destroyed. handler is
     * cleared in finally even if the removal throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            handler?.removeCallbacks(fetchInfoRunnable)
        } catch (e: Exception) {
        } finally {
            handler = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows a disconnecting toast, then disconnects through the manager using the BLE and XBee
     * devices the manager holds.
     */
    override fun onBackPressed(): Boolean {
        val disconnecting_device_s = getString(
            R.string.disconnecting_device_s,
            getDeviceTypeString(),
            ensembleDevice?.serialNumber
        )

        context?.run {
            try {
                if (disconnecting_device_s.isNotEmpty()) {
                    Toast.makeText(this, disconnecting_device_s, Toast.LENGTH_LONG).show()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }


        // getInstance and disconnect
        XbeeEnsembleDataManager.getInstance().run {
            try {
                // Both devices are forced with !!. If either is null, the exception is dropped and
                // finally still clears both references.
                disconnectBLE(bleDevice!!, xbeeDevice!!)
            } catch (e: Exception) {
            } finally {
                xbeeDevice = null
                bleDevice = null
                // Inside run the manager is the receiver, so this assignment targets the manager's
                // ensembleDevice if it has one, and otherwise the fragment's.
                ensembleDevice = null
            }
        }

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 100 is the request code passed to requestPermissions in verifyAndScanDevices. The and
        // operator evaluates both sides, but grantResults[0] is read only inside, after the
        // non-empty check.
        if ((requestCode == 100) and grantResults.isNotEmpty()) {
            /**
             * Scan again once location permission is granted
             */
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked, which matches the single permission requested.
                // A denial leaves the location panel showing.
                verifyAndScanDevices()
            }
        }

    }

    /**
     * Called at start, from every retry control, and after a permission or Bluetooth grant. The
     * loader or permission panels it shows are the only response until the scan callback or a
     * grant arrives.
     */
    private fun verifyAndScanDevices() {

        // A rescan while data is shown keeps the live panel visible; only an attempt made before
        // any data blanks the screen.
        if (ensembleDeviceData == null) showLayout(
            LayoutView.NONE
        )

        /**
         *
         * Verify Location and Bluetooth permissions
         */
        context?.let { ctx ->

            val permissionResult =
                XbeeEnsembleDataManager.getInstance().isNecessaryPermissionsGranted(ctx)

            /**
             * If necessary permission is granted then proceed further else ask it and redirect to screens for necessity
             */
            if (permissionResult.first as Boolean) {


                /*
                Step 2: Scan for the device
                 */

                val msg = getString(
                    R.string.detecting_device_s_s,
                    getDeviceTypeString(),
                    ensembleDevice?.serialNumber
                )
                // When data is already present, this shows the toolbar loader instead of the
                // dialog.
                showLoader(true, msg)

                // The callback's arguments are not used; finding the device only schedules the
                // fetch.
                XbeeEnsembleDataManager.getInstance()
                    .scanForDevices(
                        ctx,
                        ensembleDevice!!,
                        { device, deviceName, deviceTypeStr ->

                            /*
                            Step 3: Fetch data from the device
                             */
                            handler = Handler(Looper.getMainLooper()).apply {
                                removeCallbacks(fetchInfoRunnable)
                                // Waits 1000 ms before running fetchInfoRunnable, which still
                                // applies its own 10000 ms gate.
                                postDelayed(fetchInfoRunnable, 1000)
                            }


                        }, 5000L
                    )

            } else {


                // Several statuses can come back. Each showLayout call hides all panels first, so
                // the last status that sets a panel decides which one stays visible.
                permissionResult.second.forEach {

                    when (it) {

                        // Shows a toast with the location_disabled text, then the location panel.
                        XBeeBleCommunicationManager.Companion.PermissionStatus.EXCEPTION_LOCATION_PERMISSION -> {

                            val message: String =
                                getString(R.string.location_disabled)
                            try {
                                if (message.isNotEmpty()) {
                                    Toast.makeText(
                                        ctx,
                                        message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (t: Throwable) {
                                t.printStackTrace()
                            }

                            showLayout(LayoutView.LOCATION)
                        }
                        // Shows a toast saying Bluetooth is not supported, then the Bluetooth
                        // panel, whose refresh control only repeats this check.
                        XBeeBleCommunicationManager.Companion.PermissionStatus.EXCEPTION_NO_BLUETOOTH -> {

                            val message: String =
                                getString(R.string.bluetooth_not_supported)
                            try {
                                if (message.isNotEmpty()) {
                                    Toast.makeText(
                                        ctx,
                                        message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (t: Throwable) {
                                t.printStackTrace()
                            }

                            showLayout(LayoutView.BLUETOOTH)
                        }

                        // Shows the Bluetooth panel and asks the system to turn Bluetooth on.
                        // onActivityResult reruns the scan for request code 101 when the result is
                        // RESULT_OK.
                        XBeeBleCommunicationManager.Companion.PermissionStatus.BLUETOOTH_DISABLED -> {
                            showLayout(LayoutView.BLUETOOTH)
                            startActivityForResult(
                                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                                101
                            )
                        }
                        XBeeBleCommunicationManager.Companion.PermissionStatus.RUNTIME_FINE_LOCATION_PERMISSION -> {
                            // Request code 100 is matched in onRequestPermissionsResult, which
                            // rescans when the permission is granted.
                            requestPermissions(
                                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                                100
                            )
                            showLayout(LayoutView.LOCATION)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides all five panels and then reveals one; LIVE_DATA also fills its panel from the
     * manager's data. Everything runs inside a try, so a call made without a view has no effect.
     */
    fun showLayout(view: LayoutView) {

        try {
            requireView().findViewById<View>(R.id.layoutSolrovoStatus).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.layoutEnchargeRealTimeData).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.layoutNoDevice).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.layoutLocation).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.layoutBluetooth).visibility =
                View.GONE

            when (view) {
                LayoutView.LIVE_DATA -> {
                    // show ui view for active data
                    if (isSolrovo) {
                        requireView().findViewById<View>(R.id.layoutSolrovoStatus)
                    } else {
                        requireView().findViewById<View>(R.id.layoutEnchargeRealTimeData)
                    }.visibility = View.VISIBLE

                    // Reads the manager's data rather than an argument, so a null there keeps the
                    // previous values. Exceptions thrown from updateUi are caught below as well.
                    updateUi(XbeeEnsembleDataManager.getInstance().ensembleDeviceData)
                }
                LayoutView.BLUETOOTH -> {
                    requireView().findViewById<View>(R.id.layoutBluetooth).visibility = View.VISIBLE
                }

                LayoutView.LOCATION -> {
                    requireView().findViewById<View>(R.id.layoutLocation).visibility = View.VISIBLE
                }

                // Shows the move-closer text that matches isSolrovo.
                LayoutView.NO_DEVICE -> {
                    requireView().findViewById<View>(R.id.layoutNoDevice).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.layoutNoDevice)
                        .findViewById<TextView>(R.id.tvBluetoothInstructionsNoDevice).text =
                        getString(if (isSolrovo) R.string.move_closer_to_solrovo_to_view_real_time_data_from_the_device else R.string.move_closer_to_encharge_to_view_real_time_data_from_the_device)
                }

                else -> {
                    // no action
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Uses two loader styles: the progress dialog before any data arrives, and the toolbar's
     * secondary loader after. Hiding closes both, so a call with false works whichever one was
     * shown. message is used only by the dialog.
     */
    private fun showLoader(shouldShow: Boolean, message: String? = "") {

        try {

            if (shouldShow) {

                if (ensembleDeviceData == null) {

                    /*
                    Show primary loader
                     */
                    activity.run { Utility.showProgressDialog(this, message) }
                } else {

                    /*
                    Show Secondary loader
                     */
                    requireView().findViewById<EnToolbar>(R.id.tbSolrovoLiveDetails).showSecondaryLoader(true, true)
                }
            } else {

                /*
                - hide primary and secondary both
                 */
                requireView().findViewById<EnToolbar>(R.id.tbSolrovoLiveDetails).showSecondaryLoader(false, true)
                // The dialog is dismissed even when only the toolbar loader was shown.
                activity.run { Utility.run { dismissProgressDialog() } }
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Uses the same test as isSolrovo but reads ensembleDevice on each call. It gives the device
     * word used in the loader, snackbar and toast texts.
     */
    private fun getDeviceTypeString(): String {
        return getString(if (ensembleDevice?.deviceType == DeviceType.SOLROVO.value) R.string.solrovo else R.string.encharge)
    }

    /**
     * 101 matches the startActivityForResult call in the BLUETOOTH_DISABLED case. Only RESULT_OK
     * triggers a rescan, so a refusal leaves the Bluetooth panel showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        /**
         * Bluetooth is turned on fetch ensemble device
         */
        if ((requestCode == 101) and (resultCode == Activity.RESULT_OK)) {
            verifyAndScanDevices()
        }

    }
}
