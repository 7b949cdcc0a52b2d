/*
 * Shows the envoy, solrovo and encharge devices with their firmware state and decides which kind
 * of ensemble upgrade the update button starts. The viewModel's LiveData drive the screen: each
 * ensembleDevices emission rebuilds updateStateList, recomputes the button, status and estimated
 * time views, and picks currentESSUpgradeType from the envoy and solrovo versions and a stored
 * LiveStatusFT value. That emission also reschedules the next fetch. The setter of
 * currentESSUpgradeType relabels the button and toggles the banner from the list, so it must run
 * after the list is rebuilt. onPause cancels the pending fetch and onResume refetches envoy info.
 */
package com.dalvaza.installer.view.envoy

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.EnsembleUpdateAdapter
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.EnsembleSoftwareUpdateViewModel
import timber.log.Timber
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.btnRetry: View get() = requireView().findViewById(R.id.btnRetry)
private val Fragment.btnUpdateAll: TextView get() = requireView().findViewById(R.id.btnUpdateAll)
private val Fragment.clDataNotAvailable: View get() = requireView().findViewById(R.id.clDataNotAvailable)
private val Fragment.rvDeviceUpdateStatus: RecyclerView get() = requireView().findViewById(R.id.rvDeviceUpdateStatus)
private val Fragment.solrovoFirmwareUpdateLayout: View get() = requireView().findViewById(R.id.solrovoFirmwareUpdateLayout)
private val Fragment.tbEnsembleStatus: CustomToolbar get() = requireView().findViewById(R.id.tbEnsembleStatus)
private val Fragment.tvEnsembleStatus: View get() = requireView().findViewById(R.id.tvEnsembleStatus)
private val Fragment.tvEstimatedTime: TextView get() = requireView().findViewById(R.id.tvEstimatedTime)
private val Fragment.tvMsgEnchargeUpdate: View get() = requireView().findViewById(R.id.tvMsgEnchargeUpdate)
private val Fragment.tvSelroBexStatus: TextView get() = requireView().findViewById(R.id.tvSelroBexStatus)

/**
 * Screen that lists the envoy, solrovo and encharge devices with their firmware state and polls
 * the update state every 5 seconds while the view is shown.
 */
class EnsembleUpdateFragment : EnvoyBaseFragment() {

    // Null until onViewCreated; every use goes through ?. so earlier callbacks do nothing.
    var viewModel: EnsembleSoftwareUpdateViewModel? = null
    // Handler() binds to the looper of the thread that builds the fragment; it only ever carries
    // ensembleFirmwareStateRunnable.
    val ensembleUpdateHandler = Handler()
    // Rows shown by the adapter, rebuilt in place on each device emission;
    // EnsembleUpdateClickListener indexes it with a row's tag, and both progress checks below scan
    // it.
    var updateStateList = ArrayList<EnsembleUpdateStateData.Update>()
    // Keeps the latest disconnected dialog so a later connected emission can dismiss it.
    var errorDialog: ErrorDialogFragment? = null
    // Set before the view is created; onViewCreated pushes it into the repo's systemData, and its
    // systemId keys the LiveStatusFT lookup, which becomes the string "null" when system is null.
    var system: EnSystem? = null

    /**
     * Setting this also relabels the update button and shows or hides the solrovo banner. The try
     * swallows failures, so setting it before the view exists only stores the value.
     */
    var currentESSUpgradeType: EssUpgradeType =
        EssUpgradeType.NORMAL
        set(value) {
            field = value
            try {

                // NORMAL keeps the update_all label; SOLROVO_ONLY and NOENSEMBLE show next,
                // matching the click listener's dialog path.
                btnUpdateAll.text =
                    getString(if (value == EssUpgradeType.NORMAL) R.string.update_all else R.string.next)
                // The banner shows only for an solrovo-only upgrade that has no device in
                // UPGRADING, or while site sync is still gathering inventory data outside
                // solrovo-only mode.
                val update =
                    value == EssUpgradeType.SOLROVO_ONLY && isUpdateInProgress() == false
                // Compares siteSync's currentStatus with the raw value of INVENTORY_DATA; missing
                // firmware info or siteSync makes this false.
                val isStartingScheduledUpdates =
                    value != EssUpgradeType.SOLROVO_ONLY && SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.currentStatus == EnsembleUpdateStateData.EnsembleStatus.INVENTORY_DATA.value
                val view: View = solrovoFirmwareUpdateLayout
                if (update || isStartingScheduledUpdates) {
                    // Either banner case also hides the update button, overriding the visibility
                    // the device observer set just before.
                    btnUpdateAll.visibility = View.GONE
                    val tvUpgradeInfo =
                        view.findViewById<TextView>(R.id.tvUpgradeInfo)
                    // The two flags never hold together, since one needs SOLROVO_ONLY and the
                    // other excludes it, so the text picks exactly one message.
                    tvUpgradeInfo.text =
                        if (isStartingScheduledUpdates) getString(R.string.envoy_is_gathering_device_details) else getString(
                            R.string.system_configuration_update_is_in_progress_this_may_take_up_to_10_mins
                        )
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            } catch (e: Exception) {

            }
        }

    // Chosen in the device observer, copied to the adapter and checked by the update-all click.
    enum class EssUpgradeType {
        SOLROVO_ONLY,
        NOENSEMBLE,
        NORMAL
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ensemble_upgrade, container, false)
    }

    // The poll is not restarted on resume; only the next ensembleDevices emission posts it again.
    override fun onPause() {
        super.onPause()
        ensembleUpdateHandler.removeCallbacks(ensembleFirmwareStateRunnable)
    }

    override fun onResume() {
        super.onResume()
        viewModel?.fetchEnvoyInfo()
    }

    private fun initEnvoyViewModel(): EnsembleSoftwareUpdateViewModel {
        return ViewModelProvider(this).get(EnsembleSoftwareUpdateViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headerTitle = getString(R.string.ensemble_software_update)
        val headerText: String? = null

        val customToolbar: CustomToolbar? = tbEnsembleStatus
        customToolbar?.let {
            customToolbar.addHeaderTitles(headerTitle, headerText)
            customToolbar.setNavigationIcon(R.drawable.ic_back)
            customToolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }

        // Scoped to this fragment, so the same ViewModel is returned across configuration changes.
        viewModel = initEnvoyViewModel()
        viewModel?.let { model ->
            system?.let {
                // Hands the system set before view creation to the repository; left untouched when
                // system is null.
                model.repo.systemData.value = it
            }

            model.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, Observer { connected ->
                if (connected == true) {
                    errorDialog?.let { dialog ->
                        if (dialog.isVisible) errorDialog?.dismiss()
                    }
                } else {
                    // A new dialog is built for every non-true emission and replaces the stored
                    // reference.
                    errorDialog = ErrorDialogFragment()
                    errorDialog?.mTitle = getString(R.string.error)
                    errorDialog?.mDescription = getString(R.string.status_message_disconnected_from_envoy)
                    errorDialog?.mPositiveButton = getString(R.string.retry)
                    errorDialog?.mNegativeButton = null

                    errorDialog?.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            // Retry refetches the update state, not envoy info.
                            viewModel?.fetchEnsembleUpdateState()
                        }
                    }

                    errorDialog?.negativeClickListener = object : ErrorDialogFragment.NegativeClickListener {
                        override fun onNegativeButtonClicked() {
                        }
                    }

                    errorDialog?.setCancelable(false)
                    errorDialog?.type = 2
                    // show can throw once the fragment state is saved; the failure is only logged.
                    try {
                        fragmentManager?.let { errorDialog?.show(it, EnsembleUpdateFragment::class.java.simpleName) }
                    } catch (e: Exception) {
                        Timber.i("Launching dialog error %s", e.message)
                    }
                }

                // The ribbon is refreshed on every emission, connected or not.
                updateEnvoyStatusRibbon(tvSelroBexStatus, connected == true)
            })

            model.ensembleDevices?.observe(viewLifecycleOwner, Observer {
                // An empty map shows the no-data layout and hides the list controls; the list and
                // adapter keep their previous rows.
                if (it?.isEmpty() == true) {
                    clDataNotAvailable?.visibility = View.VISIBLE
                    tvEnsembleStatus?.visibility = View.INVISIBLE
                    btnUpdateAll.visibility = View.GONE
                } else {
                    tvEnsembleStatus?.visibility = View.VISIBLE
                    clDataNotAvailable?.visibility = View.GONE
                    btnUpdateAll.visibility = View.VISIBLE
                    updateStateList.clear()
                    // Counted before the envoy entry is added; it feeds the adapter and decides
                    // whether the encharge header row appears.
                    val enchargeDeviceCount = it[DeviceType.ENCHARGE.value]?.size ?: 0
                    val listAdapter =
                        rvDeviceUpdateStatus.adapter as EnsembleUpdateAdapter
                    // The adapter gets the latest version string, empty when unknown.
                    listAdapter.latestVersion = viewModel?.latestSoftwareVersion?.value.orEmpty()
                    listAdapter.enchargeSize = enchargeDeviceCount
                    // Built from the viewModel's envoy values and always marked up to date, so the
                    // envoy row never makes isAllDeviceUpdated false.
                    val obj = EnsembleUpdateStateData.Update(
                        deviceTypeStr = getString(R.string.envoy),
                        serialNumber = viewModel?.currentEnvoySerialNumber?.value,
                        version = viewModel?.currentEnvoyFirmwareVersion?.value,
                        isUptoDate = true,
                        timeStamp = viewModel?.envoyTimeStamp?.value
                    )
                    // the envoy itself is listed first, ahead of the solrovo and encharge devices
                    it[DeviceType.ENVOY.value] = arrayListOf(obj)
                    it[DeviceType.ENVOY.value]?.also { envoys ->
                        updateStateList.addAll(envoys)
                    }
                    it[DeviceType.SOLROVO.value]?.also { enpowers ->
                        updateStateList.addAll(enpowers)
                    }

                    // A row carrying only headerText separates the encharges and is added only
                    // when at least one encharge exists.
                    if (enchargeDeviceCount > 0) {
                        updateStateList.add(
                            EnsembleUpdateStateData.Update(
                                headerText = getString(R.string.encharges)
                            )
                        )
                    }
                    it[DeviceType.ENCHARGE.value]?.let {
                        // Encharges are numbered from 1 in list order, so three encharges get
                        // counters 1, 2 and 3; the Update objects are changed in place, so the
                        // map's entries carry the numbers too.
                        for ((index, charge) in it.withIndex()) {
                            charge.apply {
                                counter = index + 1
                            }
                        }
                        updateStateList.addAll(it)
                    }

                    // Shown only when no row is UPGRADING and at least one row has isUptoDate
                    // false; the currentESSUpgradeType setter may hide it again below.
                    btnUpdateAll.visibility =
                        if (!isUpdateInProgress() && !isAllDeviceUpdated()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    // Shown only while some row is UPGRADING and some row is not yet up to date.
                    tvEnsembleStatus.visibility =
                        if (isUpdateInProgress() && !isAllDeviceUpdated()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    // update estimated time if available
                    tvEstimatedTime.run {
                        // The value is read as hours, minutes and seconds split by "::"; extra
                        // tokens are ignored and an unparsable part counts as 0.
                        val time = viewModel?.estimatedTimeLeft?.value
                        val stringBuilder = StringBuilder("")
                        if (time != null) {
                            val tokens = time.split("::")
                            for ((index, value) in tokens.withIndex()) {

                                when (index) {
                                    0 -> if (value.toIntOrNull() ?: 0 > 0) {
                                        stringBuilder.append(value)
                                        stringBuilder.append(" ").append(context.getString(R.string.hour)).append(" ")
                                    }
                                    1 -> if (value.toIntOrNull() ?: 0 > 0) {
                                        stringBuilder.append(value)
                                        stringBuilder.append(" ").append(context.getString(R.string.mins_)).append(" ")
                                    }
                                    // Seconds are written only when no hour or minute part was.
                                    // For "1::30::15" the builder ends as 1, hour, 30, mins_ and
                                    // left with the seconds dropped; for "0::0::45" it holds 45,
                                    // seconds and left.
                                    2 -> if ((value.toIntOrNull() ?: 0) > 0 && stringBuilder.isEmpty() == true) {
                                        stringBuilder.append(value)
                                        stringBuilder.append(" ").append(context.getString(R.string.seconds)).append(" ")
                                    }
                                }
                            }
                        }
                        // An empty builder, from a null value or all-zero parts, becomes the na
                        // string.
                        val timeLeft: String = if(stringBuilder.isNotEmpty()) stringBuilder.append(" ").append(context.getString(R.string.left)).toString() else context.getString(R.string.na)

                        // Hidden when the time is na, and outside an active, unfinished update.
                        visibility = if (isUpdateInProgress() && !isAllDeviceUpdated() && timeLeft != getString(
                                R.string.na
                            )
                        ) View.VISIBLE else View.GONE
                        val estimatedTime = getString(R.string.estimated_time_left, timeLeft)
                        // Parsed as HTML; API 24 and above use the flags overload with 0.
                        text = if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(estimatedTime, 0) else Html.fromHtml(estimatedTime)
                    }

                    val currenEnvoyFirmwareVersion = viewModel?.currentEnvoyFirmwareVersion?.value
                    // Without a known envoy version the mode stays as it was and the encharge note
                    // keeps its last visibility.
                    if (currenEnvoyFirmwareVersion != null) {
                        val envoyVersion = Version(currenEnvoyFirmwareVersion)

                        val firebaseConfig = ITKAppConfig.createInstance(context)
                        // Minimum envoy version from remote config, falling back to 6.0.95 when
                        // the config or its value is missing.
                        val requiredEnvoyVersionForDiagorrection =
                            firebaseConfig?.essUpdateEnvoyVersion ?: "6.0.95"
                        Timber.i(
                            "Ess update required envoy version [firebase] : ${requiredEnvoyVersionForDiagorrection}"
                        )

                        // Below the minimum envoy version the mode is always NORMAL.
                        if (envoyVersion >= Version(requiredEnvoyVersionForDiagorrection)) {
                            //minimum version required
                            var isAnySolrovoDeviceToUpdate = false
                            // A solrovo row counts when its version orders below 20.34; rows with
                            // no version are skipped.
                            it[DeviceType.SOLROVO.value]?.forEach { solrovo ->
                                if (solrovo.version?.let { v -> Version(v) < Version("20.34") } == true) {
                                    isAnySolrovoDeviceToUpdate = true
                                }
                            }

                            // A LiveStatusFT value of 0L for this system selects a non-NORMAL
                            // mode: SOLROVO_ONLY with an outdated solrovo, NOENSEMBLE without one.
                            // Any other value, or no PreferencesManager instance, gives NORMAL.
                            // Each assignment runs the setter.
                            if (isAnySolrovoDeviceToUpdate && PreferencesManager.getInstance(context)?.isLiveStatusFTCompleted(system?.systemId.toString()) == 0L)
                                currentESSUpgradeType = EssUpgradeType.SOLROVO_ONLY
                            else {
                                //check LiveStatusFT is completed, if completed we are good
                                if (PreferencesManager.getInstance(context)?.isLiveStatusFTCompleted(system?.systemId.toString()) == 0L)
                                    currentESSUpgradeType = EssUpgradeType.NOENSEMBLE
                                else
                                    currentESSUpgradeType = EssUpgradeType.NORMAL
                            }
                        } else {
                            currentESSUpgradeType = EssUpgradeType.NORMAL
                        }
                        Timber.i("currentESSUpgradeType :$currentESSUpgradeType")
                        // The encharge note shows only when enpowers are upgrading in solrovo-only
                        // mode and no encharge is upgrading. A missing encharge list still counts
                        // as present.
                        tvMsgEnchargeUpdate.visibility = View.GONE
                        if (currentESSUpgradeType == EssUpgradeType.SOLROVO_ONLY) {
                            // no message when the encharge list is present but empty
                            var showMessage =
                                it[DeviceType.ENCHARGE.value]?.size != 0
                            if (showMessage) {
                                val isSolrovoOnlyUpdating =
                                    it[DeviceType.SOLROVO.value]?.any {
                                        it.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
                                                && currentESSUpgradeType == EssUpgradeType.SOLROVO_ONLY
                                    } ?: false
                                // Any encharge in UPGRADING suppresses the note.
                                val isEnchargeSelected =
                                    it[DeviceType.ENCHARGE.value]?.any {
                                        it.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
                                    } ?: false
                                Timber.i(
                                    "isSolrovoOnlyUpdating ${isSolrovoOnlyUpdating && !isEnchargeSelected}"
                                )
                                showMessage = isSolrovoOnlyUpdating && !isEnchargeSelected
                            }
                            if (showMessage) {
                                tvMsgEnchargeUpdate.visibility = View.VISIBLE
                            }
                        }
                    }

                    (rvDeviceUpdateStatus?.adapter as? EnsembleUpdateAdapter)?.let {
                        // Passes the chosen mode to the adapter before the full refresh below.
                        it.currentESSUpgradeType = this.currentESSUpgradeType
                        PreferencesManager.getInstance(context)?.isLiveStatusFTCompleted(
                            system?.systemId.toString()
                        )
                    }
                    // Redraws every row, since the list was cleared and refilled.
                    rvDeviceUpdateStatus?.adapter?.notifyDataSetChanged()
                }
                // Runs after both branches, so even an empty result schedules the next fetch;
                // removing first keeps at most one pending poll.
                ensembleUpdateHandler.removeCallbacks(ensembleFirmwareStateRunnable)
                ensembleUpdateHandler.postDelayed(ensembleFirmwareStateRunnable, 5000)
            })

            // Drives the progress dialog held in Utility.progresDialog: a non-null message shows
            // or updates it, and null dismisses it.
            model.loading.observe(viewLifecycleOwner, Observer { message ->
                if (message != null) {
                    // A new dialog is built only when none is showing; without an activity the
                    // old, non-showing instance is reused, or nothing happens if there is none.
                    if (Utility.progresDialog == null || Utility.progresDialog!!.isShowing == false) {
                        if (null != activity) {
                            Utility.progresDialog = Dialog(activity!!)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.run {
                        // The message text is set on every emission, also when the dialog was
                        // already showing.
                        findViewById<AppCompatTextView>(R.id.tvMessage)?.let {
                            it.text = message
                        }
                    }
                } else {
                    // dismiss can throw IllegalArgumentException when the window is no longer
                    // attached; finally clears the reference either way, so the next message
                    // builds a fresh dialog.
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                        //ignore
                    } finally {
                        Utility.progresDialog = null
                    }
                }
            })

            model.envoyTimeStamp?.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    val time: Long = it
                    // Patches only a first row typed ENVOY and redraws just row 0; otherwise the
                    // stamp appears at the next full rebuild, which reads envoyTimeStamp again.
                    if (updateStateList.firstOrNull()?.type == EnsembleUpdateStateData.DeviceType.ENVOY) {
                        updateStateList.firstOrNull()?.timeStamp = time
                        rvDeviceUpdateStatus?.adapter?.notifyItemChanged(0)
                    }
                }
            })

            model.error.observe(viewLifecycleOwner, Observer { error ->
                if (error.show == ErrorShow.TOAST) {
                    try {
                        val context = context
                        val errorMsg: String? = error.message
                        if (context != null && !TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
        }

        // Type 1 selects the update-all branch of EnsembleUpdateClickListener.
        btnUpdateAll?.setOnClickListener(
            EnsembleUpdateClickListener(
                1,
                this
            )
        )

        rvDeviceUpdateStatus.apply {
            // Row clicks use type 0; the adapter is given updateStateList, which the device
            // observer refills before notifyDataSetChanged.
            adapter =
                EnsembleUpdateAdapter(updateStateList, EnsembleUpdateClickListener(0, this@EnsembleUpdateFragment))
            (adapter as EnsembleUpdateAdapter).currentESSUpgradeType = currentESSUpgradeType
            layoutManager = LinearLayoutManager(context)
        }

        // Type 2 selects the retry branch.
        btnRetry?.setOnClickListener(
            EnsembleUpdateClickListener(
                2,
                this
            )
        )

    }

    // Posted by the device observer and cancelled in onPause.
    val ensembleFirmwareStateRunnable = Runnable {
        viewModel?.fetchEnsembleUpdateState()
    }

    // Returns false as soon as a row has isUptoDate exactly false; null counts as updated, and an
    // empty list gives true.
    fun isAllDeviceUpdated(): Boolean {
        updateStateList?.firstOrNull {
            it.isUptoDate == false
        }?.run {
            return false
        }
        return true
    }

    // True when any row is UPGRADING; an empty list gives false.
    fun isUpdateInProgress(): Boolean {
        updateStateList?.firstOrNull {
            it.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
        }?.run {
            return true
        }
        return false
    }

    // Refetches envoy info whenever connectivity changes, in either direction.
    override fun onConnectivityChange(isConnected: Boolean) {
        viewModel?.fetchEnvoyInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
