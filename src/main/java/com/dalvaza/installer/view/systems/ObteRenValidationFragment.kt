/*
 * Lists one row per ObteRenType, filled from the stored contact details, and lets the user
 * validate each contact through a bottom sheet that sends open and closed commands to the Envoy
 * and uploads the updated config. onViewCreated creates the view model, builds the rows and wires
 * the click handler, and onActivityCreated, which runs after it, attaches the observers. Those
 * observers chain the readiness checks, track the phone-to-Envoy link and copy live contact status
 * into the rows. The data list is shared by the adapter, the status observer and the bottom sheet
 * callbacks. The handler loop started for PV contacts is removed on every exit path.
 */
package com.dalvaza.installer.view.systems


import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DryConfigClickHandler
import com.dalvaza.installer.view.adapter.ObteRenConfigurationAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.ObteRenValidationBottomSheetFragment
import com.dalvaza.installer.view.support.ValidationClickListener
import com.dalvaza.installer.viewmodel.ObteRenViewModel
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber

import java.util.ArrayList
import java.util.Locale

class ObteRenValidationFragment : EnvoyBaseFragment() {
    /**
     * Null until onViewCreated, so calls through ?. before then, such as from setUserVisibleHint,
     * do nothing.
     */
    var obteRenViewModel: ObteRenViewModel? = null
    /**
     * Read once in onViewCreated: only an explicit false shows the disconnected ribbon and the
     * AP-mode dialog, while null is treated like connected.
     */
    var isPhoneEnvoyConnected: Boolean? = false
    /**
     * Supplies the systemId for database lookups and the envoys count for the ribbon. When it is
     * null, rows keep their defaults and a Yes in the bottom sheet uploads nothing.
     */
    var system: EnSystem? = null
    /**
     * The adapter gets this same list, so changing an item and then calling notifyItemChanged is
     * enough to show the change.
     */
    var data = arrayListOf<ObteRenConfigData>()
    var bottomSheet: ObteRenValidationBottomSheetFragment? = null
    /**
     * This dialog and the next three are kept in fields so the disconnect paths can close
     * whichever of them is open.
     */
    var errorDialog: AlertDialog? = null
    var loadSheddingDialog: androidx.appcompat.app.AlertDialog? = null
    var validationFailedDialog: DialogFragment? = null
    /**
     * Built without a looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    val handler = Handler()

    // Refreshes the meter readings every five seconds until the callbacks are removed.
    val autoCompleteRunnable = object : Runnable {
        override fun run() {
            obteRenViewModel?.getReadings(true, false)
            // Reposting itself keeps the loop going. Only removeCallbacks stops it, and each exit
            // path below calls that.
            handler.postDelayed(this, 5000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_dry_contact_configuration, container, false)

    /**
     * Refetches on every visibility change, whether shown or hidden, as long as a system is set;
     * the flag itself is not checked.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (system != null) {
            obteRenViewModel?.fetchEnvoyData(true, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ribbon starts hidden; the isPhoneEnvoyConnected observer later decides whether to
        // show it.
        requireView().findViewById<TextView>(R.id.tvSelroBex).visibility = View.GONE

        val title = getString(R.string.dry_contact_validation)
        requireView().findViewById<EnToolbar>(R.id.tbObteRen)?.apply {
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { dismissScreen() }
        }

        // Scoped to this fragment, so the repositories seeded below belong to this screen's view
        // model.
        obteRenViewModel = ViewModelProvider(this)[ObteRenViewModel::class.java]
        system?.let {
            // Writing value directly means this must run on the main thread, which onViewCreated
            // does.
            obteRenViewModel?.repo?.systemData?.value = it
        }

        system?.envoys?.let {
            obteRenViewModel?.obteRenRepo?.envoys?.value = it
        }

        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            .setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    obteRenViewModel?.fetchEnvoyData(true, true)
                }
            })

        // Only an explicit false from the caller blocks at startup. Later changes come from the
        // view model observer instead.
        if (isPhoneEnvoyConnected == false) {
            updateEnvoyStatusRibbon(
                requireView().findViewById<TextView>(R.id.tvSelroBex), false
            )
            val message =
                getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
            showSelroBexDialog(message)
        }

        val obteRenRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvObteRenList)
        obteRenRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // One row per ObteRenType, in enum order, whether or not it is stored. Rows with no
        // stored match keep the defaults of ObteRenConfigData.
        val items = arrayListOf<ObteRenConfigData>()
        ObteRenType.values().forEach {
            val item = ObteRenConfigData()
            item.name = it.text
            item.contactor = ObteRenUtils.getObteRenContactor(it, requireActivity())
            system?.systemId?.toString()?.let { systemId ->
                val details = DatabaseHelper.getInstance(requireActivity().application)?.dryContactdao()?.fetchObteRenDetails(systemId)
                details?.contacts?.forEach { contact ->
                    if (contact.obteRen?.lowercase(Locale.ROOT) == it.text) {
                        item.loadName = contact.loadName
                        item.configured = contact.type?.lowercase(Locale.ROOT) != SheddingType.NONE.text
                        item.sheddingType = SheddingType.fromValue(contact.type?.lowercase(Locale.ROOT))
                        item.homeOwnerStatus = contact.homeOwnerOverride
                        item.turnOffStatus = contact.tunrOffGridAutomtically
                        item.isValidated = contact.isValidated
                        val microList = arrayListOf<String>()
                        // Micros are kept only for PV contacts. Any other type gets an empty list,
                        // and null entries are skipped.
                        if (contact.type?.lowercase(Locale.ROOT) == SheddingType.PV.text) {
                            contact.micros?.forEach { micro ->
                                micro?.let {
                                    microList.add(it)
                                }
                            }
                        }
                        item.microList = microList
                        item.socHigh = contact.socHigh
                        item.socLow = contact.socLow
                        item.operationMode = ObteRenUtils.getOperationMode(contact)
                    }
                }
            }
            items.add(item)
        }
        data = items
        obteRenRecyclerView.adapter = ObteRenConfigurationAdapter(
            data,
            ObteRenActionType.VALIDATE,
            object : DryConfigClickHandler {
                // isLongClick is ignored, so short and long clicks behave the same.
                override fun validateClickListener(position: Int, isLongClick: Boolean) {
                    val contactor = data[position].sheddingType
                    // Status comes from the obteRenStatus observer and is compared to the
                    // localized "open" string without regard to case. A null status counts as not
                    // open.
                    val isOpen =
                        data[position].status?.lowercase(Locale.getDefault()) == getString(R.string.open).lowercase(
                            Locale.getDefault()
                        )
                    // A contact that is open is sent closed first, before any confirmation or
                    // validation starts.
                    if (isOpen) {
                        sendStatusToEnvoy(
                            data[position].name,
                            getString(R.string.closed)
                        )
                    }
                    // A load contact must be confirmed, because confirming opens it before
                    // validation. Cancel leaves it in whatever state the step above left it.
                    if (contactor == SheddingType.LOAD) {
                        loadSheddingDialog =
                            androidx.appcompat.app.AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.load_shedding_confirmation))
                                .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                                    dialog.dismiss()
                                    sendStatusToEnvoy(
                                        data[position].name,
                                        getString(R.string.open)
                                    )
                                    performValidation(position)
                                }.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .setCancelable(false).show()
                    } else {
                        // Non-load contacts are validated at once, and a meter fetch is requested
                        // after performValidation returns.
                        performValidation(position)
                        obteRenViewModel?.run {
                            obteRenRepo.getMeter(
                                getApplication(),
                                false,
                                true,
                                true
                            )
                        }
                    }
                }
            })
    }

    /**
     * Checks are done in priority order: phone-Envoy link, Solrovo readiness, firmware update,
     * then meters. The bottom sheet opens only when none of these blocks validation. A null
     * LiveData value does not block, because each check compares against a concrete boolean.
     */
    private fun performValidation(position: Int) {
        when {
            // On disconnect, every open dialog and the bottom sheet are closed and polling stops.
            // The screen then leaves before the AP-mode prompt is shown.
            obteRenViewModel?.isPhoneEnvoyConnected?.value == false -> {
                if (errorDialog?.isShowing == true) {
                    errorDialog?.dismiss()
                }
                if (loadSheddingDialog?.isShowing == true) {
                    loadSheddingDialog?.dismiss()
                }
                // Dismissed without an isShowing check, unlike the two AlertDialogs above.
                validationFailedDialog?.dismiss()
                bottomSheet?.dismiss()
                handler.removeCallbacks(autoCompleteRunnable)
                activity?.onBackPressed()
                Utility.dismissProgressDialog(requireActivity())
                val message =
                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
                showSelroBexDialog(message)
            }
            obteRenViewModel?.isSolrovoReady?.value == false -> {
                // Checked before requireActivity so a detached fragment shows nothing instead of
                // throwing.
                if (context != null) {
                    errorDialog = Utility.showEnableMeterDialog(
                        requireActivity(),
                        this,
                        getString(R.string.please_wait_for_solrovo),
                        getString(R.string.solrovo_not_ready).uppercase(Locale.getDefault()),
                        { dialog, _ ->
                            dialog?.dismiss()
                            dismissScreen()
                        }
                    )
                }
            }
            obteRenViewModel?.isFirmwareUpdateInProgress?.value == true -> {
                context?.let {
                    errorDialog = Utility.showEnableMeterDialog(
                        it,
                        this,
                        getString(R.string.ess_upgrade_is_in_process),
                        getString(R.string.ess_upgrade_validation).uppercase(Locale.getDefault()),
                        { dialog, _ ->
                            dialog?.dismiss()
                            dismissScreen()
                        }
                    )
                }
            }
            obteRenViewModel?.areMetersEnabled?.value == false -> {
                context?.let {
                    errorDialog = Utility.showEnableMeterDialog(
                        it, this, getString(R.string.enable_production_meter_to_proceed_with_the_configuration),
                        getString(R.string.enable_meter_caps),
                        { dialog, _ ->
                            dialog?.dismiss()
                            dismissScreen()
                        }
                    )
                }
            }
            else -> {
                // The row and its open state are captured when the sheet is built. The callbacks
                // below use these copies, so a status change while the sheet is open does not
                // change isOpen.
                val obteRenData = data[position]
                val isOpen = obteRenData.status?.lowercase(Locale.getDefault()) == getString(R.string.open).lowercase(
                    Locale.getDefault()
                )
                bottomSheet =
                    ObteRenValidationBottomSheetFragment(object : ValidationClickListener {
                        override fun onYesClickListener() {
                            // Only the in-memory row is flagged here. The upload below is rebuilt
                            // from the database, not from data.
                            data[position].isValidated = true
                            requireView().findViewById<RecyclerView>(R.id.rvObteRenList).adapter?.notifyItemChanged(
                                position
                            )

                            val contactName = obteRenData.name
                            val obteRenDetailsList = ArrayList<ObteRenConfigDataResponseItem>()
                            // The stored details are rebuilt as the full config to upload. Only
                            // the entry whose name matches, ignoring case, is flagged
                            // validated.
                            system?.systemId?.toString()?.let {
                                // Matching ignores case on both sides, so a row named "NC1" flags
                                // a stored contact "nc1". Every stored contact is copied into the
                                // upload list, matched or not.
                                val details = DatabaseHelper.getInstance(requireActivity().application)?.dryContactdao()?.fetchObteRenDetails(it)
                                details?.contacts?.forEach {
                                    if (contactName?.lowercase(Locale.ROOT) == it.obteRen?.lowercase(Locale.ROOT)) {
                                        it.isValidated = true
                                    }
                                    obteRenDetailsList.add(it)
                                }

                                // Makes sure the upload always holds NC1, NC2, NO1 and NO2. For
                                // example, if only nc1 and no1 are stored, empty nc2 and no2
                                // entries are appended after them.
                                var isNcOneExists = false
                                var isNcTwoExists = false
                                var isNoOneExists = false
                                var isNoTwoExists = false
                                obteRenDetailsList.forEach { contact ->
                                    if (contact.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC1.text) {
                                        isNcOneExists = true
                                    }
                                    if (contact.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC2.text) {
                                        isNcTwoExists = true
                                    }
                                    if (contact.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO1.text) {
                                        isNoOneExists = true
                                    }
                                    if (contact.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO2.text) {
                                        isNoTwoExists = true
                                    }
                                }

                                if (!isNcOneExists) {
                                    addEmptyObteRen(
                                        obteRenDetailsList,
                                        ObteRenType.NC1.text
                                    )
                                }
                                if (!isNcTwoExists) {
                                    addEmptyObteRen(
                                        obteRenDetailsList,
                                        ObteRenType.NC2.text
                                    )
                                }
                                if (!isNoOneExists) {
                                    addEmptyObteRen(
                                        obteRenDetailsList,
                                        ObteRenType.NO1.text
                                    )
                                }
                                if (!isNoTwoExists) {
                                    addEmptyObteRen(
                                        obteRenDetailsList,
                                        ObteRenType.NO2.text
                                    )
                                }
                                // One list instance is assigned to the system, to SiteDataManager
                                // and to the upload, so a later change through any of them shows
                                // in the others.
                                system?.obteRen = obteRenDetailsList
                                SiteDataManager.getInstance().obteRen = obteRenDetailsList
                                obteRenViewModel?.sendObteRenConfigData(system?.systemId, obteRenDetailsList)
                            }
                            // The contact is sent closed unless it was open when the sheet was
                            // built. The No and dismiss callbacks follow the same rule.
                            if (!isOpen) {
                                sendStatusToEnvoy(
                                    obteRenData.name,
                                    getString(R.string.closed)
                                )
                            }
                            // The Snackbar is anchored to tvSuccessMessage, so that view must be
                            // in this fragment's layout.
                            Snackbar.make(requireView().findViewById(R.id.tvSuccessMessage), getString(R.string.validation_successful), Snackbar.LENGTH_LONG).show()
                            // Yes, No and dismiss each stop polling, while Disconnect PV and
                            // Reload leave it running.
                            handler.removeCallbacks(autoCompleteRunnable)
                        }

                        override fun onNoClickListener() {
                            if (!isOpen) {
                                sendStatusToEnvoy(
                                    obteRenData.name,
                                    getString(R.string.closed)
                                )
                            }
                            // The labels are resolved through the fragment, because inside apply,
                            // this refers to the dialog.
                            validationFailedDialog = ErrorDialogFragment().apply {
                                mTitle = this@ObteRenValidationFragment.getString(R.string.validation_failed)
                                mDescription = this@ObteRenValidationFragment.getString(R.string.validation_failed_message)
                                mNegativeButton = this@ObteRenValidationFragment.getString(R.string.ok)
                                mNegativeButtonColor = R.color.dusty_orange
                            }
                            (activity)?.run {
                                val fragmentManager = supportFragmentManager
                                validationFailedDialog?.show(fragmentManager, "")
                            }
                            handler.removeCallbacks(autoCompleteRunnable)
                        }

                        override fun onDialogDismissedListener() {
                            if (!isOpen) {
                                sendStatusToEnvoy(
                                    obteRenData.name,
                                    getString(R.string.closed)
                                )
                            }
                            handler.removeCallbacks(autoCompleteRunnable)
                        }

                        // Opens the contact and forces a fresh reading. The bottom sheet gets it
                        // through the currentMeterReading and phasePowers observers.
                        override fun onDisconnectPvClickListener() {
                            sendStatusToEnvoy(
                                obteRenData.name,
                                getString(R.string.open)
                            )
                            obteRenViewModel?.getReadings(true, true)
                        }

                        override fun onReloadClickListener() {
                            obteRenViewModel?.getReadings(true, true)
                        }
                    }, obteRenData)
                (activity)?.run {
                    val fragmentManager = supportFragmentManager
                    fragmentManager?.let {
                        bottomSheet?.show(it, bottomSheet?.tag)
                        // Only PV contacts start the five-second loop, so production readings keep
                        // updating while their sheet is open.
                        if (data[position].sheddingType == SheddingType.PV) {
                            // post runs the first reading right away, and the runnable then
                            // repeats every 5000 ms.
                            handler.post(autoCompleteRunnable)
                        }
                    }
                }

            }
        }
    }

    private fun dismissScreen() {
        // Polling stops before leaving, so the runnable never fires after the screen is gone.
        handler.removeCallbacks(autoCompleteRunnable)
        activity?.onBackPressed()
    }

    /**
     * The Envoy gets an uppercase name and a lowercase status. For example, name "nc1" with status
     * "Closed" is sent as NC1 / closed.
     */
    private fun sendStatusToEnvoy(name: String?, status: String?) {
        val statusData = ObteRenConfigStatusResponse(
            name?.uppercase(Locale.ROOT),
            status?.lowercase(Locale.ROOT)
        )
        obteRenViewModel?.sendObteRenStatusToEnvoy(
            ObteRenEnvoyStatusPost(
                statusData
            )
        )
    }

    /**
     * Runs after onViewCreated, so the view model exists. Each observer is bound to
     * viewLifecycleOwner, so it is removed when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        obteRenViewModel?.let {
            it.currentMeterReading.observe(viewLifecycleOwner) {
                if (it != null && context != null) {
                    // The reading is formatted by MeterUtils and passed to the bottom sheet, if
                    // one has been built; otherwise it is only logged.
                    Timber.i("Power Production : %s", MeterUtils.getReadings(context!!, it, false))
                    bottomSheet?.updatePowerProductionReading(MeterUtils.getReadings(context!!, it, false))
                }
            }
            it.areMetersEnabled.observe(viewLifecycleOwner) { areMetersEnabled ->
                Timber.i("Are Meters Enabled %s", areMetersEnabled)
                // Every result closes the progress dialog. Only false shows the enable-meter
                // dialog, whose button leaves the screen.
                Utility.dismissProgressDialog(requireActivity())
                if (!areMetersEnabled) {
                    context?.let { ctx ->
                        errorDialog = Utility.showEnableMeterDialog(
                            ctx, this,
                            getString(R.string.enable_production_meter_to_proceed_with_the_configuration),
                            getString(R.string.enable_meter_caps),
                            { dialog, _ ->
                                dialog?.dismiss()
                                dismissScreen()
                            }
                            )
                    }
                }
            }
            it.phasePowers.observe(viewLifecycleOwner) { powerPair ->
                powerPair?.let { pair ->
                    bottomSheet?.updatePhasePowerReadings(pair)
                }
            }
            // Type 0 only toggles pull-to-refresh, while obteRenLoading also drives the progress
            // dialog; see LoadingObserver.
            it.loading.observe(viewLifecycleOwner, LoadingObserver<String?>(0, this))
            it.obteRenLoading.observe(viewLifecycleOwner, LoadingObserver<String?>(1, this))
            // Each emission updates the ribbon, which is visible only when the system has at least
            // one Envoy. On false, it closes every dialog and the sheet, leaves through
            // dismissScreen so polling stops, and prompts for AP mode.
            it.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                Timber.i("phone to envoy connection %s", isConnected.toString())
                requireView().findViewById<TextView>(R.id.tvSelroBex).visibility =
                    if ((system?.envoys?.size ?: 0) > 0) {
                        updateEnvoyStatusRibbon(
                            requireView().findViewById<TextView>(R.id.tvSelroBex),
                            isConnected
                        )
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                if (!isConnected) {
                    if (errorDialog?.isShowing == true) {
                        errorDialog?.dismiss()
                    }
                    if (loadSheddingDialog?.isShowing == true) {
                        loadSheddingDialog?.dismiss()
                    }
                    validationFailedDialog?.dismiss()
                    bottomSheet?.dismiss()
                    dismissScreen()
                    Utility.dismissProgressDialog(requireActivity())
                    val message =
                        getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
                    showSelroBexDialog(message)
                }
                updateEnvoyStatusRibbon(
                    requireView().findViewById<TextView>(R.id.tvSelroBex),
                    isConnected
                )
                updatePullToRefresh(requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh))
            }
            // Statuses are keyed by id, and rows match by their uppercased name, so id "NC1"
            // updates the row "nc1". If ids repeat, the last status wins. Rows without an entry
            // keep their previous status, yet every row is redrawn.
            it.obteRenStatus.observe(viewLifecycleOwner) { statusList ->
                val obteRenStatusMap = hashMapOf<String?, String?>()
                statusList?.forEach { status ->
                    status.id?.run {
                        obteRenStatusMap[this] = status.status
                    }
                }
                data.forEachIndexed { index, status ->
                    if (obteRenStatusMap.containsKey(status.name?.uppercase(Locale.ROOT))) {
                        status.status =
                            obteRenStatusMap[status.name?.uppercase(Locale.ROOT)]
                    }
                    requireView().findViewById<RecyclerView>(R.id.rvObteRenList).adapter?.notifyItemChanged(
                        index
                    )
                }
            }
            // Each gate starts the next step. Solrovo ready leads to the firmware check, and no
            // update in progress leads to the meter fetch, so the steps always run in this order.
            it.isSolrovoReady.observe(viewLifecycleOwner) { isReady ->
                if (!isReady) {
                    Utility.dismissProgressDialog(requireActivity())
                    errorDialog = Utility.showEnableMeterDialog(
                        requireActivity(),
                        this,
                        getString(R.string.please_wait_for_solrovo),
                        getString(R.string.solrovo_not_ready).uppercase(Locale.getDefault()),
                        {dialog, _ ->
                            dialog?.dismiss()
                            dismissScreen()
                        }
                    )
                } else {
                    it.obteRenRepo.getFirmwareUpdateState(it.getApplication(), null)
                }
            }
            // False moves on to the meter fetch, and its result reaches the areMetersEnabled
            // observer above.
            it.isFirmwareUpdateInProgress.observe(viewLifecycleOwner) { isFirmwareUpdateInProgress ->
                if (isFirmwareUpdateInProgress) {
                    Utility.dismissProgressDialog(requireActivity())
                    errorDialog = Utility.showEnableMeterDialog(
                        requireActivity(),
                        this,
                        getString(R.string.ess_upgrade_is_in_process),
                        getString(R.string.ess_upgrade_validation).uppercase(Locale.getDefault()),
                        {dialog, _ ->
                            dialog?.dismiss()
                            dismissScreen()
                        }
                    )
                } else {
                    // This fetch passes false as the last flag, while the row click path passes
                    // true.
                    it.obteRenRepo.getMeter(
                        it.getApplication(),
                        false,
                        true,
                        false
                    )
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Polling stops on every back press before true is returned to the base fragment.
        handler.removeCallbacks(autoCompleteRunnable)
        return true
    }

    /**
     * Builds an unconfigured placeholder. Only the second constructor argument, the contact name,
     * and the tenth, the literal "none", are set, and every other field is null.
     */
    fun addEmptyObteRen(
        obteRenDetailsList: ArrayList<ObteRenConfigDataResponseItem>,
        contact: String?
    ) {
        obteRenDetailsList.add(
            ObteRenConfigDataResponseItem(
                null,
                contact,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "none",
                null,
                null,
                null,
                null
            )
        )
    }

    override fun onDestroyView() {
        // Removed before the view goes away, because the handler outlives the view and would
        // otherwise keep polling.
        handler.removeCallbacks(autoCompleteRunnable)
        super.onDestroyView()
    }

    override fun onConnectivityChange(isConnected: Boolean) {
        // Refetches on any connectivity change, whether the link was gained or lost.
        obteRenViewModel?.fetchEnvoyData(true, true)
    }
}
