/*
 * Shows one row per ObteRenType for the current EnSystem and sends each row tap either to a detail
 * screen or to a shedding-type dialog followed by a configuration screen. onViewCreated creates
 * the view model, copies SiteDataManager's obteRen list into system, requests config data and
 * builds data plus the adapter. onActivityCreated then registers observers that drive the shared
 * Utility progress dialog, the pull-to-refresh indicator, the connection ribbon and each row's
 * status. The observers edit items of data in place and notify the adapter by index, so list order
 * has to stay equal to adapter position.
 */
package com.dalvaza.installer.view.systems


import com.dalvaza.installer.view.systems.siteconfiguration.obteren.PvSheddingDetailFragment

import com.dalvaza.installer.view.systems.siteconfiguration.obteren.LoadSheddingDetailFragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DryConfigClickHandler
import com.dalvaza.installer.view.adapter.ObteRenConfigurationAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.ObteRenViewModel

import timber.log.Timber

class ObteRenConfigurationFragment: EnvoyBaseFragment() {

    /**
     * Read in onViewCreated and getObteRenConfigList; when null, every row keeps only its name and
     * contactor and fetchObteRenConfigData receives a null system id.
     */
    var system: EnSystem? = null
    /**
     * The same list instance is handed to the adapter in onViewCreated, and the observers change
     * its items and notify by index, so a new list assigned here is not seen by the existing
     * adapter.
     */
    var data: ArrayList<ObteRenConfigData> = arrayListOf()

    /**
     * Stays null until onViewCreated; each call on it is null-safe, so anything invoked earlier
     * does nothing.
     */
    var obteRenViewModel: ObteRenViewModel? = null


    /**
     * Builds one row per ObteRenType, in enum order, so that row position matches adapter
     * position. Types with no matching system entry keep the defaults of ObteRenConfigData.
     */
    fun getObteRenConfigList(): ArrayList<ObteRenConfigData> {
        val eachData = ArrayList<ObteRenConfigData>()
        for (type in ObteRenType.values()) {
            val dryData = ObteRenConfigData()
            dryData.name = type.text
            // requireActivity throws if the fragment is not attached, so this method is only
            // called from onViewCreated.
            dryData.contactor =
                ObteRenUtils.getObteRenContactor(type, requireActivity())
            if (system != null) {
                system?.obteRen?.let { it ->

                    for (item in it) {
                        // Both sides are compared as lower case, so each ObteRenType text must
                        // be lower case to match; if several entries share one contact, the last
                        // one wins.
                        if (item.obteRen?.lowercase() == type.text) {
                            dryData.loadName = item.loadName
                            // A null type also counts as configured, because null never equals
                            // SheddingType.NONE.text; for example, "PV" lower-cases to "pv", which
                            // differs from none, so the result is true.
                            dryData.isConfigured =
                                item.type?.lowercase() != SheddingType.NONE.text
                            dryData.sheddingType =
                                SheddingType.fromValue(item.type?.lowercase())
                            dryData.homeOwnerStatus = item.homeOwnerOverride
                            dryData.turnOffStatus = item.tunrOffGridAutomtically
                            dryData.validated = item.isValidated
                            // Filled only for PV entries and only with serial numbers that also
                            // appear among system.inverters; for example, micros [A, null, C] with
                            // inverters A and B gives [A]. Every other type gets an empty list.
                            val microList = ArrayList<String>()

                            if (item.type?.lowercase() == SheddingType.PV.text) {
                                item.micros?.apply {
                                    for (serialNumber in this) {
                                        if (serialNumber != null) {
                                            var isContains = false
                                            // With no inverter list, isContains stays false, so no
                                            // serial is kept.
                                            system?.inverters?.let { inverters ->
                                                for (sn in inverters) {
                                                    if (sn.serialNumber == serialNumber) {
                                                        isContains = true
                                                        break
                                                    }
                                                }
                                            }
                                            if (isContains)
                                                microList.add(serialNumber)
                                        }
                                    }
                                }
                            }
                            dryData.microList = microList
                            dryData.socHigh = item.socHigh
                            dryData.socLow = item.socLow
                            // Only LOAD entries take their mode from the entry; PV, none and
                            // unknown types are all set to SMART_CONTROL_DISABLED.
                            if (item.type?.lowercase() == SheddingType.LOAD.text)
                                dryData.operationMode =
                                    ObteRenUtils.getOperationMode(item)
                            else
                                dryData.operationMode =
                                    ObteRenOperationMode.SMART_CONTROL_DISABLED
                        }
                    }

                }

            }
            // Added whether or not a system entry matched, so the list always has exactly as many
            // rows as ObteRenType has values.
            eachData.add(dryData)
        }
        return eachData
    }


    /**
     * onViewCreated runs before this callback, so obteRenViewModel is already set here; if it
     * were still null, none of the observers below would be registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        obteRenViewModel?.apply {
            // A non-null message opens a dialog that cannot be dismissed by tapping outside it:
            // retry requests config data again for the same system id, and cancel leaves the
            // screen through onBackPressed.
            obteRenError.observe(viewLifecycleOwner, Observer { errorMessage ->
                errorMessage?.apply {
                    val errorDialog = ErrorDialogFragment()
                    errorDialog.mTitle = getString(R.string.error)
                    errorDialog.mDescription = errorMessage
                    errorDialog.mNegativeButton = getString(R.string.cancel)
                    errorDialog.mPositiveButton = getString(R.string.retry)
                    errorDialog.type = 2
                    errorDialog.mPositiveButtonColor = R.color.dusty_orange
                    errorDialog.mNegativeButtonColor = R.color.dusty_orange
                    errorDialog.isCancelable = false
                    errorDialog.positiveClickListener = object :
                        ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            obteRenViewModel?.fetchObteRenConfigData(system?.systemId)
                        }

                    }
                    errorDialog.negativeClickListener = object :
                        ErrorDialogFragment.NegativeClickListener {
                        override fun onNegativeButtonClicked() {
                            activity?.onBackPressed()
                        }

                    }
                    // If the fragment is detached, activity is null and no dialog is shown.
                    activity?.supportFragmentManager?.let {
                        errorDialog.show(it, "")
                    }
                }
            })
            // Runs on every connection change: it refreshes the pull-to-refresh layout, shows the
            // ribbon only when the system has envoys, and clears row status when disconnected.
            isPhoneEnvoyConnected.observe(viewLifecycleOwner, Observer { isPhoneEnvoyConnected ->
                Timber.i("phone to envoy connection %s", isPhoneEnvoyConnected.toString())
                val layoutRefresh =
                    requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                updatePullToRefresh(layoutRefresh)

                val tvSelroBex =
                    requireView().findViewById<TextView>(R.id.tvSelroBex)
                val envoyCount =
                    if (system != null && system?.envoys != null) system?.envoys!!.size else 0
                tvSelroBex.visibility = if (envoyCount > 0) {
                    updateEnvoyStatusRibbon(tvSelroBex, isPhoneEnvoyConnected)
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // When disconnected, every row's status is cleared and each position is notified;
                // counter follows the index in data, which is also the adapter position.
                if (!isPhoneEnvoyConnected) {
                    var counter = 0
                    for (eachData in data) {
                        eachData.status = null
                        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)
                            .adapter?.notifyItemChanged(counter)
                        counter++
                    }
                }
                updateEnvoyStatusRibbon(tvSelroBex, isPhoneEnvoyConnected)

            })
            deviceUpdated.observe(viewLifecycleOwner, Observer { updatedData ->
                requireActivity()
                // Closes the shared progress dialog; an IllegalArgumentException from dismiss is
                // ignored, and the reference is always cleared so that the next loading message
                // builds a new dialog.
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (iae: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
                updatedData?.let { data ->
                    Timber.i("Updated device")
                    // The updated list is stored in SiteDataManager, copied into system, and
                    // system is pushed back into repo.systemData so that observers of that value
                    // get the change.
                    SiteDataManager.getInstance().obteRen = data
                    system?.let {
                        it.obteRen = SiteDataManager.getInstance().obteRen
                    }
                    system?.let {
                        obteRenViewModel?.repo?.systemData?.value = it
                    }
                }
            })
            // A non-null message reuses the showing shared dialog or creates a new one and sets
            // its text; a null message dismisses and clears the dialog.
            loading.observe(viewLifecycleOwner, Observer { message ->
                if (message != null) {
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        activity?.apply {
                            // When activity is null, no new Dialog is created and the following
                            // calls act on whatever progresDialog already holds.
                            Utility.progresDialog = Dialog(this)
                        }

                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                        message
                } else {
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    } catch (iae: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
                // Refreshing turns on only for a non-empty message; an empty string still shows
                // the progress dialog but turns the indicator off.
                requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).refreshing =
                    !message.isNullOrEmpty()
            })
            // Builds an id to status map, skipping null ids, where a later duplicate id overwrites
            // an earlier one. A row gets a status only when its upper-cased name equals an id;
            // other rows keep their current status, but every row is still notified.
            obteRenStatus.observe(viewLifecycleOwner, Observer { listStatus ->
                val statusMap = HashMap<String?, String?>()
                listStatus?.apply {

                    for (eachData in this) {
                        eachData.id?.apply {
                            statusMap[this] = eachData.status
                        }
                    }
                }
                var counter = 0
                for (eachData in data) {
                    if (statusMap.containsKey(eachData.name?.uppercase())) {
                        eachData.status = statusMap[eachData.name?.uppercase()]
                    }

                    requireView().findViewById<RecyclerView>(R.id.rvObteRenList)
                        .adapter?.notifyItemChanged(counter)
                    counter++
                }
            })
        }
    }

    /**
     * Ignores the flag's value: any connectivity change triggers a one-off envoy fetch without
     * polling.
     */
    override fun onConnectivityChange(isEnvoyConnected: Boolean) {
        obteRenViewModel?.fetchEnvoyData(pollingRequired = false, isVisible = true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all view lookups happen in onViewCreated, after requireView
        // can return this view.
        val view = inflater.inflate(R.layout.fragment_dry_contact_configuration, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        obteRenViewModel =
            ViewModelProvider(this)[ObteRenViewModel::class.java]
        // The system's dry contacts are replaced from SiteDataManager before
        // getObteRenConfigList reads them further down.
        system?.let {
            it.obteRen = SiteDataManager.getInstance().obteRen
        }
        system?.let {
            // Publishes the system to the repository so that observers of systemData see the same
            // object this fragment edits.
            obteRenViewModel?.repo?.systemData?.value = it
        }
        system?.apply {
            this.envoys?.apply {
                // Envoys are published only when the system has a non-null envoy list.
                obteRenViewModel?.obteRenRepo?.envoys?.value = this
            }
        }
        val layoutRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // Pull-to-refresh fetches envoy data only; it does not request the config data again.
        layoutRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                obteRenViewModel?.fetchEnvoyData(false, isVisible = true)
            }

        })

        // Results arrive through the observers registered in onActivityCreated, which runs after
        // this method.
        obteRenViewModel?.fetchObteRenConfigData(system?.systemId)
        val mTabTitle = getString(R.string.dry_contact_configuration)

        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbObteRen)
        toolbar?.apply {
            addHeaderTitles(mTabTitle, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        // Built after system.obteRen was replaced above, so the rows reflect SiteDataManager's
        // list.
        data = getObteRenConfigList()
        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)
            ?.adapter = ObteRenConfigurationAdapter(data, ObteRenActionType.CONFIGURE,
            object : DryConfigClickHandler {
                // position indexes data directly, which depends on the rows keeping ObteRenType
                // order.
                override fun validateClickListener(position: Int, isValidated: Boolean) {
                    val data = data[position]
                    // A configured row opens PvSheddingDetailFragment or
                    // LoadSheddingDetailFragment depending on its shedding type; any other type
                    // yields null, so the tap does nothing.
                    if (data.isConfigured == true) {//Detail fragment
                        (when (data.sheddingType) {
                            SheddingType.PV -> {
                                PvSheddingDetailFragment().apply {
                                    this.configData = data
                                    this.system = this@ObteRenConfigurationFragment.system
                                }
                            }

                            SheddingType.LOAD -> {
                                LoadSheddingDetailFragment().apply {
                                    this.configData = data
                                    this.system = this@ObteRenConfigurationFragment.system
                                }
                            }
                            else -> {
                                null
                            }
                        })?.apply {
                            (activity as? MainActivity)?.addFragment(this, true, true)
                        }

                    } else {//Configuration fragment
                        // Passed to the dialog as the current choice; the listener then writes the
                        // chosen type into the shared row before it opens the configuration
                        // screen.
                        val sheddingType = data.sheddingType
                        val sheddingTypeDialogListener =
                            object : Utility.SheddingTypeDialogListener {
                                override fun onChange(sheddingType: SheddingType) {
                                    // If the host is not MainActivity, the choice is discarded and
                                    // the row stays unchanged.
                                    if (activity is MainActivity) {
                                        data.sheddingType = sheddingType
                                        (activity as? MainActivity)?.addFragment(
                                            ObteRenSheddingConfigurationFragment.newInstance(
                                                data,
                                                system,
                                                false
                                            ), true, true
                                        )
                                    }
                                }
                            }
                        Utility.showSheddingTypeSelectionDialog(
                            this@ObteRenConfigurationFragment,
                            sheddingType,
                            sheddingTypeDialogListener
                        )
                    }


                }

            })
        // Makes the adapter that was just attached draw all rows from data.
        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)
            ?.adapter?.notifyDataSetChanged()
    }

    /**
     * Fetches whenever a system is set, whatever the value of isVisibleToUser; before
     * onViewCreated the view model is null, so the call does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        system?.apply {
            obteRenViewModel?.fetchEnvoyData(
                pollingRequired = false,
                isVisible = true
            )
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
