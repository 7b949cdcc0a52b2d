/*
 * Shows one system's auxiliary contact rows and lets the user configure, unlock or reset each one.
 * newInstance sets system before the fragment is attached. onViewCreated syncs system.obteRen with
 * the SiteDataManager copy, hands the system to ObteRenViewModel, builds one row per ObteRenType
 * and binds the rows to ObteRenConfigurationAdapter. Row clicks lead to detail, shedding
 * configuration or unlock flows, and unlock or reset requests go out through
 * sendObteRenConfigData. The LiveData observers registered in onActivityCreated feed connection
 * state, per-contact status and saved responses back into data and the adapter. Every view-model
 * call goes through ?., so nothing happens while obteRenViewModel is still null.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentObteRenConfigurationBinding
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.getDefaultLoadControlMode
import com.dalvaza.installer.model.data.state.getDefaultTimeScheduledMode
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioKnowMoreFragment
import com.dalvaza.installer.utils.listeners.AddLoadControlListner
import java.util.ArrayList
import java.util.HashMap
import timber.log.Timber

/**
 * Keeps the system being configured and the row list the adapter shows; observers update rows in
 * place by index, so data must stay aligned with adapter positions.
 */
class ObteRenConfigurationFragment : EnvoyBaseFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; every later use goes through ?. and does
     * nothing once the view is gone.
     */
    private var binding: FragmentObteRenConfigurationBinding? = null
    /**
     * Set only by newInstance as a plain property, not as fragment arguments.
     */
    var system: EnSystem? =null
    var obteRenViewModel: ObteRenViewModel? = null
    /**
     * Set true when an unlock is confirmed and cleared when a deviceUpdated response arrives or
     * reset is tapped.
     */
    var resetUnlock: Boolean = false
    /**
     * Reassigned in onViewCreated to the same list instance passed to the adapter, which the
     * connection and status observers index into.
     */
    private var data = ArrayList<ObteRenConfigData>()
    private val obteRenUtil = ObteRenUtils()
    /**
     * Fallback source for unlock requests; it takes system.obteRen, or a seeded default list, in
     * onViewCreated.
     */
    var obteRenData: ArrayList<ObteRenConfigDataResponseItem>? = arrayListOf()
    /**
     * Inflates without attaching to container; the fragment manager adds the root view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentObteRenConfigurationBinding.inflate(inflater,container,false)
        return binding?.root
        }

    /**
     * Dropping binding releases the view hierarchy, which would otherwise be retained past the
     * view's lifetime.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Scoped to this fragment, so the view model outlives configuration changes but is not
         // shared with other screens.
         obteRenViewModel= ViewModelProvider(this).get(ObteRenViewModel::class.java)

        // Captures the caller's list before it is replaced by the SiteDataManager copy a few lines
        // below.
        obteRenData=system?.obteRen

        // When the system has no auxiliary contact entries, a list (reused if empty, otherwise
        // new) is seeded with default entries by checkAndAddObteRen and kept in obteRenData,
        // which the unlock dialog falls back to.
        if (obteRenData.isNullOrEmpty()) {
            val obteRenData = this.obteRenData ?: ArrayList()
            this.obteRenData = obteRenData
            obteRenUtil.checkAndAddObteRen(obteRenData)

        }
        // This runs even after the seeding above, so system.obteRen always ends up as the
        // SiteDataManager copy from here on.
        system?.obteRen = SiteDataManager.getInstance().obteRen

        // Kit data comes from the site rather than from the passed system, so the adapter and
        // unlock message reflect the site state.
        system?.quaviLio = SiteDataManager.getInstance().site?.quaviLio
        // The system is pushed before the envoys list, and both are set before any fetch below is
        // issued.
        system?.let {
            obteRenViewModel?.updateSystemData(it)
        }
        system?.envoys?.let {
            obteRenViewModel?.setEnvoysList(it)
        }


        // Pull to refresh issues the same fetch as onResume and onConnectivityChange; results
        // arrive through the observers in onActivityCreated.
        binding?.layoutPullToRefresh?.setRefreshListener(object :
            ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                obteRenViewModel?.fetchEnvoyData(false, true)
            }
        })

        // The guidance dialog opens on entry only for a sunlight backup system whose NC1 is not
        // yet configured; for example, a qualifying system with NC1 configured shows the
        // tvSunlightBackup link but no dialog.
        val obteRenNC1Configured = ObteRenUtils().isObteRenNC1Configured(context, system)
        val isSunlightBackupSystem = isSunlightBackupSystem()
        if (!obteRenNC1Configured && isSunlightBackupSystem) {
            // The connection LiveData itself is passed, possibly null, so the dialog can follow
            // later changes rather than a snapshot.
            val dialog = SunlightBackupGuidanceDialog(obteRenViewModel?.isPhoneEnvoyConnected())
            DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "ObteRenConfigurationFragment")

        }
        binding?.let { binding ->
            binding.tvAuxContactConfigurationNote.visibility = if (isSunlightBackupSystem) View.VISIBLE else View.GONE
            binding.tvSunlightBackup.visibility = if (isSunlightBackupSystem) View.VISIBLE else View.GONE
            binding.tvSunlightBackup.setOnClickListener {
                // Handle click event and show SunlightBackupGuidanceDialog
                val dialog = SunlightBackupGuidanceDialog(obteRenViewModel?.isPhoneEnvoyConnected())
                DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "ObteRenConfigurationFragment")
            }

            // Initial UI setup
            obteRenViewModel?.fetchObteRenConfigData(system?.systemId)

            val title = getString(R.string.dry_contact_configuration)
            updateNavigationBar(binding, title)

            binding.rvObteRenList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Rows are built in ObteRenType.values() order. The status and connection observers
            // rely on an index into data matching the adapter position.
            data = getObteRenConfigList()

            // Unlock messaging is built from a separate fresh list; at this point it holds the
            // same values as data.
            updateUnlockControlMsg(binding, system, getObteRenConfigList())
            // The final flag is true only for a RoW system with an R3 device, the same condition
            // that shows auxContactLearnMoreTv below.
            binding.rvObteRenList.adapter = ObteRenConfigurationAdapter(
                data,
                system?.quaviLio,
                ObteRenActionType.CONFIGURE,
                object : DryConfigClickHandler {
                    override fun validateClickListener(
                        position: Int,
                        isValidate: Boolean,
                        isUnlocked: Boolean?,
                        isRevalidateClicked: Boolean
                    ) {
                        Timber.i("Position $position Size ${data.size}")
                        // Rejects stale positions such as RecyclerView.NO_POSITION (-1) or an
                        // index beyond a list that has since shrunk.
                        if (position >= 0 && position < data.size) {
                            // Shadows the field; from here on data is the single clicked row.
                            val data: ObteRenConfigData = data[position]
                            // Only an explicit true opens the unlock dialog; null and false both
                            // take the configure path.
                            if (isUnlocked == true) {
                                DialogUtils.showUnlockAuxiliaryContactDialog(context, data.name, DialogInterface.OnClickListener { _, _ ->
                                    resetUnlock = true
                                    // An empty or null system.obteRen falls back to
                                    // obteRenData, which may hold the seeded defaults from
                                    // onViewCreated.
                                    val list = if (system?.obteRen != null) {
                                        if ((system?.obteRen?.size ?: 0) > 0) system?.obteRen else obteRenData
                                    } else {
                                        obteRenData
                                    }
                                    // Sends the whole stored list, with only the clicked contact's
                                    // entry marked unlocked and every other entry passed through
                                    // unchanged.
                                    obteRenViewModel?.sendObteRenConfigData(system?.systemId,
                                        getObteRenConfigData(true, arrayListOf(data), list))
                                })
                            } else {
                                // Configured rows open a detail screen chosen by shedding type;
                                // any other type yields null, which addFragment ignores.
                                if (data.isConfigured == true) {
                                    addFragment(when (data.sheddingType) {
                                            SheddingType.PV -> PvSheddingDetailFragment.newInstance(data, system)
                                            SheddingType.LOAD -> LoadSheddingDetailFragment.newInstance(data, system)
                                            else -> null
                                        })
                                } else {
                                    // Sunlight backup systems skip the type choice: LOAD is forced
                                    // and type selection is disabled, and the NC1 row is preset to
                                    // FORCE_ON before launch.
                                    if (isSunlightBackupSystem) {
                                        if (ObteRenType.NC1.text == data.name) {
                                            data.operationMode = ObteRenOperationMode.FORCE_ON
                                        }
                                        launchSheddingConfigurationFragment(data, SheddingType.LOAD, true)
                                    } else {
                                        // Other systems pick a shedding type first; the dialog
                                        // receives the row's current type.
                                        DialogUtils.showSheddingTypeSelectionDialog(this@ObteRenConfigurationFragment, data.sheddingType, object : DialogUtils.SheddingTypeDialogListener {
                                                override fun onChange(sheddingType: SheddingType) {
                                                    launchSheddingConfigurationFragment(data,sheddingType)
                                                }
                                            })
                                    }
                                }
                            }
                        }
                    }
                },
                object : UnlockObteRenHandler {
                    // Offers two paths from a locked row: the device and array screen, or the
                    // know-more screen.
                    override fun unlockObteRenListner() {
                        DialogUtils.showAddQuaviLioDialog(this@ObteRenConfigurationFragment, object : AddLoadControlListner {
                                // Uses an unchecked cast, so this path requires a MainActivity
                                // host, unlike addFragment below.
                                override fun goToDeviceAndArrayClicked() {
                                    (activity as MainActivity).addFragment(DeviceAndArrayFragment.newInstance(system), true, true, MainActivity.Tab.HOME)
                                }

                                override fun knowMoreClicked() {
                                    (activity as MainActivity).addFragment(QuaviLioKnowMoreFragment.newInstance(system), true, true, MainActivity.Tab.HOME)
                                }
                            })
                    }
                },
                system?.isRoWSystem(context) == true && system?.hasAnyR3Device(context,null) == true
            )
            // Refreshes the adapter that was just attached with the freshly built rows.
            binding.rvObteRenList.adapter?.notifyDataSetChanged()
        }

        // The learn-more link uses the same RoW and R3 condition as the adapter's final flag.
        if (system?.isRoWSystem(context) == true && system?.hasAnyR3Device(context,null) == true) {
            binding?.auxContactLearnMoreTv?.visibility = View.VISIBLE
        } else {
            binding?.auxContactLearnMoreTv?.visibility = View.GONE
        }
        binding?.auxContactLearnMoreTv?.setOnClickListener {
            // The dialog's button action is an empty lambda, so pressing it only closes the
            // dialog.
            val dialog = ObteRenLearnMoreDialogFragment(getString(R.string.aux_contact_io_name), R.drawable.aux_info, getString(R.string.ok), {})
            dialog.show(requireActivity().supportFragmentManager, "")
        }
    }

    /**
     * Linear scan over the system's inverters by serial number; a null system or null inverters
     * list gives false.
     */
    private fun checkIfMicroInSystem(serialNumber: String): Boolean {
        system?.inverters?.forEach {
            if (it.serialNumber == serialNumber) {
                return true
            }
        }
        return false
    }

    /**
     * Builds one row. Defaults are the name, the contactor and the default schedule times. A
     * stored entry whose lower-cased obteRen equals the type text then overrides them.
     */
    private fun getObteRenConfigData(obteRen: ObteRenType): ObteRenConfigData {
        val data = ObteRenConfigData()
        data.name = obteRen.text
        data.contactor = ObteRenUtils.getObteRenContactor(obteRen, requireActivity())

        val defaultTimeScheduledMode: Pair<Int, Int>? = system?.getDefaultTimeScheduledMode()

        data.startTime = defaultTimeScheduledMode?.first
        data.endTime = defaultTimeScheduledMode?.second

        // Stored names are lower-cased but the type text is not, so a match needs lower-case type
        // text; when several entries match, the last one wins.
        system?.obteRen?.forEach { obteRenItem ->
            if (obteRenItem.obteRen?.lowercase() == obteRen.text) {
                data.loadName = obteRenItem.loadName
                // Any type other than NONE's text counts as configured, a null type included,
                // because null compares unequal.
                data.isConfigured = obteRenItem.type?.lowercase() != SheddingType.NONE.text
                data.sheddingType = SheddingType.fromValue(obteRenItem.type?.lowercase())
                data.loadType = obteRenItem.loadType
                data.homeOwnerStatus = obteRenItem.homeOwnerOverride
                data.turnOffStatus = obteRenItem.tunrOffGridAutomtically
                data.isValidated = obteRenItem.isValidated
                data.unLocked = obteRenItem.unlocked
                val microList = ArrayList<String>()

                // Micros are kept only for PV entries and only if installed; for example, stored
                // [A, B] with only A among the inverters yields [A].
                if (obteRenItem.type?.lowercase() == SheddingType.PV.text) {
                    obteRenItem.micros?.forEach { serialNumber ->
                        serialNumber?.let {
                            if (checkIfMicroInSystem(it)) {
                                microList.add(it)
                            }
                        }
                    }
                }

                data.microList = microList

                data.socHigh = obteRenItem.socHigh
                data.socLow = obteRenItem.socLow

                // LOAD entries take their stored mode and times, falling back to the system's
                // default mode; all other entries get the default mode, or FORCE_ON, and the
                // default schedule.
                if (obteRenItem.type?.lowercase() == SheddingType.LOAD.text) {
                    var operationMode: ObteRenOperationMode? = ObteRenUtils.getOperationMode(obteRenItem)

                    if (operationMode == null) {
                        operationMode = system?.getDefaultLoadControlMode(context)
                    }
                    data.operationMode = operationMode
                    data.startTime = obteRenItem.startTime
                    data.endTime = obteRenItem.endTime
                } else {
                    val operationMode = system?.getDefaultLoadControlMode(context)
                    data.operationMode = operationMode ?: ObteRenOperationMode.FORCE_ON

                    data.startTime = defaultTimeScheduledMode?.first
                    data.endTime = defaultTimeScheduledMode?.second
                }
            }
        }
        return data
    }

    /**
     * Builds new row objects on every call, one per ObteRenType constant in declaration order, so
     * callers never share rows with data.
     */
    private fun getObteRenConfigList(): ArrayList<ObteRenConfigData> {
        val list = ArrayList<ObteRenConfigData>()
        ObteRenType.values().forEach { obteRen ->
            val data = getObteRenConfigData(obteRen)
            list.add(data)
        }
        return list
    }

    /**
     * Keeps input order and null names, for the reset prompt text.
     */
    private fun getObteRenName(obteRenConfig: List<ObteRenConfigData>): List<String?> {
        val obteRenName: MutableList<String?> = arrayListOf()
        obteRenConfig.forEach { obteRen ->
            obteRenName.add(obteRen.name)
        }
        return obteRenName
    }

    /**
     * True only when the system has IQ8 PVs, an R2 Solrovo or else an R3 one, no Encharge units at
     * all, and the ENSEMBLE category. hasAnySolrovoR3 is consulted only when no R2 Solrovo is
     * found.
     */
    private fun isSunlightBackupSystem(): Boolean {
        // phases holds whether IQ8 PVs are present; hasEnforce is true when any Solrovo is R2.
        val phases  = system?.hasIQ8Pvs(context) ?: false
        val hasEnforce = system?.solroVo?.any { it.isSolrovoR2(context) } ?: false
        var hasEncharge = false //Note: if above EP is R3 then we should consider HasEncharge
        if (!hasEnforce){
            hasEncharge = system?.hasAnySolrovoR3(context) ?: false
        }

        val allECount = system?.encharges?.size ?: 0
        val isEncharge =allECount > 0
        // Example: IQ8 PVs, one R2 Solrovo, zero encharges and the ENSEMBLE category give true;
        // adding one encharge makes it false.
        val isEnsembleSystem = system?.getSystemCategory(context) == SystemCategory.ENSEMBLE

        return phases && (hasEnforce || hasEncharge) && !isEncharge && isEnsembleSystem
    }
    /**
     * Only under a MainActivity host; the shedding type is written onto the row object itself, so
     * the change is also visible in any list that holds that row.
     */
    private fun launchSheddingConfigurationFragment(data: ObteRenConfigData, sheddingType: SheddingType, disableSheddingSelection: Boolean = false) {
        if (activity is MainActivity) {
            data.sheddingType = sheddingType
            addFragment(
                ObteRenSheddingConfigurationFragment.newInstance(
                    data,
                    system,
                    false,
                    disableSheddingSelection
                )
            )
        }
    }
    companion object {
        /**
         * The only place system is set; it must be called before the fragment is shown.
         */
        fun newInstance(system: EnSystem?) =
            ObteRenConfigurationFragment().apply {
                this.system = system
            }
    }

    /**
     * Null fragments and non-MainActivity hosts are ignored, so unmatched shedding types fall
     * through quietly.
     */
    private fun addFragment(fragment: BaseFragment?) {
        fragment?.let {
            (activity as? MainActivity)?.addFragment(it, false, true)
        }
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop with the view and do not stack up
     * when the view is recreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val lifecycleOwner = viewLifecycleOwner

        obteRenViewModel?.isPhoneEnvoyConnected()?.observe(lifecycleOwner) { isConnected ->
            Timber.i("phone to envoy connection %s", isConnected.toString())
            binding?.let { binding ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                // On disconnect every row's status is cleared and redrawn, so stale contact states
                // are not shown.
                if (!isConnected) {
                    data.forEachIndexed { index, obteRen ->
                        obteRen.status = null
                        binding.rvObteRenList.adapter?.notifyItemChanged(index)
                    }
                }
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
        }
        obteRenViewModel?.deviceUpdated?.observe(lifecycleOwner) { list ->
            DialogUtils.showDialog(requireActivity(), false)
            // A null response only dismisses the loading dialog; no data changes.
            if (list != null) {
                Timber.i("Updated device")
                refreshScreen()
                // The response becomes the shared site copy first. Every list rebuilt after this
                // reads it through system.obteRen.
                SiteDataManager.getInstance().obteRen = list
                system?.obteRen = SiteDataManager.getInstance().obteRen
                system?.let {
                    obteRenViewModel?.updateSystemData(it)
                }
                binding?.let { binding ->
                    (binding.rvObteRenList.adapter as? ObteRenConfigurationAdapter)?.refreshAdapter(getObteRenConfigList())
                    showResetLayout(binding, data)
                    updateUnlockControlMsg(binding, system, getObteRenConfigList())
                }
                resetUnlock = false
            }
        }
        // A non-null message shows the blocking dialog, and only a non-empty one also spins the
        // refresh indicator; for example, an empty message shows the dialog with the spinner off.
        obteRenViewModel?.loading?.observe(lifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
            binding?.layoutPullToRefresh?.setRefreshing(message != null && message.isNotEmpty())
        }
        obteRenViewModel?.obteRenStatus?.observe(lifecycleOwner) { list ->
            DialogUtils.showDialog(requireActivity(), false)
            // Status by upper-case dry contact id
            val statusMap = HashMap<String?, String?>()
            list?.forEach { response ->
                response.id?.let { id ->
                    statusMap[id] = response.status
                }
            }
            // Rows missing from the map keep their previous status, but every row is still
            // redrawn.
            data.forEachIndexed { index, obteRen ->
                val name = obteRen.name?.uppercase()
                if (statusMap.containsKey(name)) {
                    obteRen.status = statusMap[name]
                }
                binding?.rvObteRenList?.adapter?.notifyItemChanged(index)
            }
        }

        // When kit data changes, the site copy is pulled in, then the message, the rows and the
        // adapter's load-control state are refreshed in that order.
        obteRenViewModel?.quaviLioUpdated?.observe(lifecycleOwner) { isUpdated ->
            if (isUpdated) {
                system?.quaviLio = SiteDataManager.getInstance().site?.quaviLio
                binding?.let { binding ->
                    updateUnlockControlMsg(binding, system, getObteRenConfigList())
                    (binding.rvObteRenList.adapter as? ObteRenConfigurationAdapter)?.refreshAdapter(getObteRenConfigList())
                    (binding.rvObteRenList.adapter as? ObteRenConfigurationAdapter)?.refreshLoadControl(system?.quaviLio)
                }
            }
        }
    }

    /**
     * With the ITK_LC_Paywall gate off, the reset layout's visibility is left untouched; with it
     * on, the layout stays visible only if at least one row is unlocked.
     */
    private fun showResetLayout(binding: FragmentObteRenConfigurationBinding,obteRenConfig: List<ObteRenConfigData>) {
        if (AbGatingManager.isAbGatedFor(context,"ITK_LC_Paywall")) {
            binding.resetLayout?.visibility = View.VISIBLE
            val tempDCData = ArrayList<ObteRenConfigData>()
            obteRenConfig.forEach { data ->
                if (data.unLocked == true) {
                    tempDCData.add(data)
                }
            }
            if (tempDCData.size > 0) {
                showResetUnlockOption(tempDCData)
            } else {
                binding.resetLayout?.visibility = View.GONE
            }
        }
    }
    /**
     * Copies every stored entry, matching rows by exact name; a reset replaces matches with bare
     * entries, otherwise the matching entries' unlocked flag is changed in place. A null list
     * gives an empty result.
     */
    private fun getObteRenConfigData(unlockStatus: Boolean, data: List<ObteRenConfigData>, list: java.util.ArrayList<ObteRenConfigDataResponseItem>?, reset: Boolean = false): java.util.ArrayList<ObteRenConfigDataResponseItem> {
        val tempList: java.util.ArrayList<ObteRenConfigDataResponseItem> = java.util.ArrayList()

        list?.forEach { item ->
            var dctItem = ObteRenConfigDataResponseItem()
            var removeItem = false
            // Example: rows [NC1] with entries NC1 and NO1, reset false and unlockStatus true: NC1
            // gets unlocked=true and both entries are returned.
            if (data.map { it.name }.contains(item.obteRen)) {
                if (reset) {
                    removeItem = true
                    // A reset entry keeps only the contact name with type "none"
                    dctItem = ObteRenConfigDataResponseItem(null, item.obteRen, null, null, null, null, null,
                        null, null, null, "none", null, null, null, null)
                } else {
                    item.unlocked = unlockStatus
                }
            }
            if (removeItem) {
                tempList.add(dctItem)
            } else {
                tempList.add(item)
            }
        }
        return  tempList
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Any connectivity change triggers a refetch, whether isConnected is true or false.
        obteRenViewModel?.fetchEnvoyData(false, true)
    }

    /**
     * Resyncs from SiteDataManager on every return to the screen, refetches envoy and kit data,
     * and rebuilds the reset prompt from fresh rows.
     */
    override fun onResume() {
        super.onResume()
        system?.obteRen  = SiteDataManager.getInstance().obteRen
        obteRenViewModel?.fetchEnvoyData(false, true)

        system?.let {
            obteRenViewModel?.getQuaviLioDetails(it)
        }
        binding?.let {
            showResetLayout(it,getObteRenConfigList())
        }
    }

    /**
     * Finds the reset views by id rather than through binding; the prompt lists the unlocked
     * contact names joined with ", ".
     */
    private fun showResetUnlockOption(obteRenConfig: List<ObteRenConfigData>) {
        view?.findViewById<LinearLayout>(R.id.resetLayout)?.apply {
            visibility = View.VISIBLE
            val tvObteRenName = this.findViewById<AppCompatTextView>(R.id.tvObteRenName)
            tvObteRenName?.text = this@ObteRenConfigurationFragment.context?.getString(R.string.reset_auxilary_contact,
                Utility.formattedString(getObteRenName(obteRenConfig).joinToString(), this@ObteRenConfigurationFragment.context))
        }

        view?.findViewById<LinearLayout>(R.id.resetLayout)?.findViewById<AppCompatTextView>(R.id.tvReset)?.setOnClickListener {
            resetUnlock = false
            // The reset is built from system.obteRen, and the layout is hidden right away without
            // waiting for the response.
            obteRenViewModel?.sendObteRenConfigData(system?.systemId,
                getObteRenConfigData(false, obteRenConfig, system?.obteRen, true))
            view?.findViewById<LinearLayout>(R.id.resetLayout)?.visibility = View.GONE
        }
    }
    private fun updateNavigationBar(binding: FragmentObteRenConfigurationBinding, title: String, subTitle: String? = null) {
        with (binding.tbObteRen) {
            this.addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)

            // With the ITK_GTM_VIDEO gate off, the third option is hidden; with it on, it opens
            // the video library unless the envoy is in AP mode, which shows a toast instead.
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                        Utility.showSingleToast(activity, getString(R.string.video_not_available_in_ap_mode))
                    } else {
                        UIUtils.loadVideoLibraryFragment(activity, DefaultTagMappingEnum.AUX_CONTACT_CONFIGURATION.id)
                    }
                }
            }
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * With the ITK_LC_Paywall gate on, the kit banner is hidden first and then shown for one of
     * four cases: pending count 1 with 1 expected kit, pending count 2 or more, 2 expected and not
     * pending, or 2 expected and pending. For example, pending 0 with 1 expected leaves it hidden.
     */
    private fun updateUnlockControlMsg(binding: FragmentObteRenConfigurationBinding, system: EnSystem?, data: ArrayList<ObteRenConfigData>) {
        if (AbGatingManager.isAbGatedFor(getContext(),"ITK_LC_Paywall")) {
            val kitData = system?.quaviLio
            var hasLocked = false
            data.forEach { obteRenData ->
                if (obteRenData.unLocked == true) {
                    hasLocked = true
                }
            }
            val pendingCount = LoadControlUtils.getQuaviLioPresentCountPurchaseSuccess(kitData)

            with(binding.tilLoad) {
                root.visibility = View.GONE
             if (pendingCount == 1 &&  system?.expQuaviLioCount == 1) {
                 root.visibility = View.VISIBLE
                 tvScanDevice.visibility = View.GONE
                 tvLoadKitInfo.text = context?.getString(R.string.unlock_2_auxiliary_contact)
             } else if (pendingCount >= 2) {
                    root.visibility = View.VISIBLE
                    tvScanDevice.visibility = View.GONE
                    tvLoadKitInfo.text = context?.getString(R.string.unlock_4_auxiliary_contact)
                } else {
                 if (system?.expQuaviLioCount == 2 &&
                     system?.quaviLio?.isQuaviLioPending() != true) {
                     root.visibility = View.VISIBLE
                     tvScanDevice.visibility = View.VISIBLE
                     tvLoadKitInfo.text = context?.getString(R.string.aux_contact_configuration)
                 } else if (system?.expQuaviLioCount == 2 &&
                     system?.quaviLio?.isQuaviLioPending() == true) {
                     root.visibility = View.VISIBLE
                     tvScanDevice.visibility = View.GONE
                     tvLoadKitInfo.text = context?.getString(R.string.unlock_2_auxiliary_contact_purchase_pending)
                 }
             }
        // The scan link goes to the device and array screen when 2 kits are expected, otherwise to
        // the device count screen; a null system does nothing.
        tvScanDevice.setOnClickListener {
            if (system != null) {
                if (system.expQuaviLioCount == 2) {
                    (activity as? MainActivity)?.addFragment(DeviceAndArrayFragment.newInstance(system, true), false, true, MainActivity.Tab.HOME)
                } else {
                    (activity as? MainActivity)?.addFragment(DeviceCountFragment.newInstance(system, true), false, true, MainActivity.Tab.HOME)
                }
            }
        }
            }
        } else {
            binding.tilLoad.root.visibility = View.GONE
        }
    }
    /**
     * Also callable from outside; it rebuilds the rows from the SiteDataManager copy and asks
     * MainActivity to refresh the site configuration screen.
     */
    fun refreshScreen() {
        system?.obteRen = SiteDataManager.getInstance().obteRen
        val obteRenAdapter = binding?.rvObteRenList?.adapter
        if (obteRenAdapter is ObteRenConfigurationAdapter) {
            obteRenAdapter.refreshAdapter(getObteRenConfigList())
        }
        (activity as? MainActivity)?.refreshSiteConfigurationScreenFromObteRen()
    }



}
