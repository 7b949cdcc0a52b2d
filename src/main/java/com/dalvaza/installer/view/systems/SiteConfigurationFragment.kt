/*
 * Builds and shows the site configuration list for one system, and opens the matching settings
 * screen when a row is tapped. Each row's status text comes from the `system` set by the caller,
 * the PCS settings held in the shared `PcsDetailViewModel`, and gated feature flags read from
 * `PreferencesManager`. `updateConfigData` clears and refills the same list the adapter holds,
 * then notifies it. It runs when the view is created, whenever `pcsSetting` or `obteRenData` emits
 * a non-null value, and after a backup-type result. `onViewCreated` must assign the view model
 * before `onActivityCreated` registers its observers and starts the PCS, ObteRen and envoy
 * fetches.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.SiteConfigurationScreen
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.SiteConfigurationItemsAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import timber.log.Timber

/**
 * Acts as the adapter's click listener: every row tap arrives in `onClick` as the row's title
 * string plus an applicability flag.
 */
class SiteConfigurationFragment : BaseFragment(), SiteConfigurationItemsAdapter.SiteConfigurationClickListener{
    /**
     * The adapter is given this same list instance, and `updateConfigData` only clears and refills
     * it in place. Reassigning the property would leave the adapter showing the old list.
     */
    var siteConfigurationItems: ArrayList<SiteConfigurationScreen> = ArrayList()
    /**
     * Set by the caller before the fragment is added, and handed on to every child screen opened
     * from `onClick`. While it is null, the backup, export-limiting and oversubscription rows are
     * all left out, and the fetches get a null system id.
     */
    var system: EnSystem? = null
    /**
     * Copied from `system.backupType` while the backup-type row is built, so it only changes when
     * `ToAddMPU` is true. A value of 0 is treated as "no backup type chosen" by both `onClick` and
     * the export-limiting row.
     */
    var backupType: Int? = null
    /**
     * Scoped to the activity in `onViewCreated`, so other fragments of the same activity share its
     * `pcsSetting` and loading state.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_site_configuration, container, false)

    /**
     * The safe cast means the status refresh only happens when the host is a `MainActivity`; any
     * other host skips it.
     */
    override fun onDestroy() {
        super.onDestroy()
        val mainActivity = activity as? MainActivity
        mainActivity?.refreshSystemStatusWhenVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When a system is set, reloads the envoy list and then fetches envoy data. It uses the same
     * two-call order as `onConnectivityChange` and `onActivityCreated`.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        system?.let {
            pcsDetailViewModel.apply {
                getEnvoyList(it.envoys)
                fetchEnvoyData()
            }
        }
    }

    /**
     * Runs on every connectivity change, whether connecting or disconnecting, and even when
     * `system` is null; in that case a null envoy list is passed in.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        pcsDetailViewModel.apply {
            getEnvoyList(system?.envoys)

            fetchEnvoyData()
        }
    }

    /**
     * Order matters here. The view model must exist before `updateConfigData` reads `pcsSetting`.
     * At that point no adapter is attached yet, so its `notifyDataSetChanged` call does nothing,
     * and the adapter created below starts from the already filled list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)

        view.findViewById<EnToolbar>(R.id.tbSiteConfiguration).apply {
            addHeaderTitles(getString(R.string.site_configuration))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }

        // Fills the rows from whatever settings are already cached; later emissions rebuild them.
        updateConfigData()

        requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration).apply {
            layoutManager = LinearLayoutManager(this@SiteConfigurationFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration)
            .setHasFixedSize(true)
        // The adapter shares `siteConfigurationItems` by reference, so later rebuilds only need a
        // notify.
        requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration)
            .adapter = SiteConfigurationItemsAdapter(
            siteConfigurationItems, this@SiteConfigurationFragment
        )
    }


    /**
     * Picks the action by comparing the title with the same string resources `updateConfigData`
     * uses as row titles, so both must stay in step. A title matching no branch is ignored.
     * `isApplicable` is only read for the export-limiting row.
     */
    override fun onClick(title: String?, isApplicable: Boolean) {
        when (title) {
            getString(R.string.select_backup_type) -> {
                Timber.i("Site Configuration -> Select Backup Type Clicked")
                val mainActivity = activity as? MainActivity
                mainActivity?.addFragment(
                    BackupTypeFragment().apply {
                        this.system = this@SiteConfigurationFragment.system
                    },
                    addToBackStack = true,
                    isAnimating = true,
                    _tab = MainActivity.Tab.HOME
                )

                // Log Events
                this.logEvent("select_backup_type_selected", Bundle())
            }

            getString(R.string.pcs_export_limiting_optional) -> {
                Timber.i("Site Configuration -> PCS Export Limiting Clicked")
                // A cached backup type of 0 shows the "select backup type first" prompt instead; a
                // null or any non-zero value goes ahead.
                if (backupType != 0) {
                    // A row that isn't applicable does nothing when tapped.
                    if (isApplicable) {
                        val mainPanel =
                            pcsDetailViewModel.pcsSetting.value?.mainPanelCompatibility
                        // If the main panel data is missing, or all three of its fields are null,
                        // the setup screen opens; if any one field is set, the details screen
                        // opens. Only the setup path logs an event.
                        if (mainPanel?.mainLoadPanelBuster == null && mainPanel?.controlledExportCurrentLimit == null && mainPanel?.isEnabledInEnlighten == null) {
                            val mainActivity = activity as? MainActivity
                            mainActivity?.addFragment(
                                MainPanelCompatibilityFragment().apply {
                                    this.pcsSettingData =
                                        pcsDetailViewModel.pcsSetting.value
                                    this.system = this@SiteConfigurationFragment.system
                                },
                                addToBackStack = true,
                                isAnimating = true,
                                _tab = MainActivity.Tab.HOME
                            )
                            // Log Events
                            this.logEvent("pcs_export_limiting_selected", Bundle())
                        } else {
                            val mainActivity = activity as? MainActivity
                            mainActivity?.addFragment(
                                MainPanelCompatibilityDetailsFragment().apply {
                                    this.pcsSettingData =
                                        pcsDetailViewModel.pcsSetting.value
                                    this.system = this@SiteConfigurationFragment.system
                                },
                                addToBackStack = true,
                                isAnimating = true,
                                _tab = MainActivity.Tab.HOME
                            )
                        }
                    }
                } else {
                    // The prompt has a single OK button that just dismisses it; the null argument
                    // passes no second handler.
                    Utility.displayConfirmation(
                        requireActivity(),
                        getString(R.string.select_backup_type_first),
                        { dialog, _ -> dialog.dismiss() },
                        null,
                        positiveBtnText = getString(R.string.ok),
                        showPositiveBtnDrawableRight = true
                    )
                }
            }

            getString(R.string.dry_contact_configuration) -> {
                Timber.i("Site Configuration -> Dry Contact Configuration Clicked")
                // Unlike the other rows, this one passes no tab and logs no event.
                val mainActivity = activity as MainActivity
                mainActivity.addFragment(
                    ObteRenConfigurationFragment().apply {
                        this.system = this@SiteConfigurationFragment.system
                    }, true, true
                )
            }

            getString(R.string.pv_oversubscription) -> {
                Timber.i("Site Configuration -> PV Oversubscription Type Clicked")
                val pvOverSubscriptionConfigData =
                    pcsDetailViewModel.pcsSetting.value?.pvOversubscription

                // A known PV breaker size means the check has already been done, so the details
                // screen opens. Otherwise the setup screen opens and the event is logged. This
                // mirrors the row text, where a null breaker size reads "check for compatibility".
                if (pvOverSubscriptionConfigData?.pvBreakerSize != null) {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.addFragment(
                        PVOversubscriptionDetailFragment().apply {
                            this.pcsSettingData =
                                pcsDetailViewModel.pcsSetting.value
                            this.system = this@SiteConfigurationFragment.system
                        },
                        addToBackStack = true,
                        isAnimating = true,
                        _tab = MainActivity.Tab.HOME
                    )
                } else {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.addFragment(
                        PVOversubscriptionFragment().apply {
                            this.pcsSettingData =
                                pcsDetailViewModel.pcsSetting.value
                            this.system = this@SiteConfigurationFragment.system
                        },
                        addToBackStack = true,
                        isAnimating = true,
                        _tab = MainActivity.Tab.HOME
                    )
                    // Log Events
                    this.logEvent("pv_oversubscription_selected", Bundle())
                }
            }

            getString(R.string.encharge_oversubscription) -> {
                Timber.i("Site Configuration -> Encharge Oversubscription Type Clicked")
                val encharge = pcsDetailViewModel.pcsSetting.value?.enchargeOversubscription
                // Same split as PV oversubscription, keyed on the Encharge breaker size.
                if (encharge?.enchargeBreakerSize != null) {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.addFragment(
                        EnchargeOversubscriptionDetailsFragment().apply {
                            this.pcsSettingData =
                                pcsDetailViewModel.pcsSetting.value
                            this.system = this@SiteConfigurationFragment.system
                        },
                        addToBackStack = true,
                        isAnimating = true,
                        _tab = MainActivity.Tab.HOME
                    )
                } else {
                    val mainActivity = activity as? MainActivity
                    mainActivity?.addFragment(
                        EnchargeOversubscriptionFragment().apply {
                            this.pcsSettingData =
                                pcsDetailViewModel.pcsSetting.value
                            this.system = this@SiteConfigurationFragment.system
                        },
                        addToBackStack = true,
                        isAnimating = true,
                        _tab = MainActivity.Tab.HOME
                    )
                    // Log Events
                    this.logEvent("encharge_oversubscription_selected", Bundle())
                }
            }
        }
    }

    /**
     * Rebuilds the rows in a fixed order: backup type, export limiting, PV oversubscription,
     * Encharge oversubscription, dry contact. Each row is added only when its gate passes. It must
     * run while the view exists, because its last step calls `requireView`.
     */
    fun updateConfigData() {
        siteConfigurationItems.clear()
        // Both the backup-type row and the export-limiting row depend on `ToAddMPU`.
        if (ToAddMPU()) {
            siteConfigurationItems.add(
                SiteConfigurationScreen(
                    getString(R.string.select_backup_type),
                    system?.backupType.let {
                        // This side effect updates the cached `backupType` field, and the
                        // export-limiting row below reads it, so this row has to be built first.
                        // For example, the FULL value gives the whole-home text, the PARTIAL value
                        // gives the partial text, and null or any other value gives an empty
                        // subtitle.
                        backupType = it
                        when (it) {
                            EnsembleDeviceRequest.BatteryBackupType.FULL.value -> getString(R.string.whole_home_backup)
                            EnsembleDeviceRequest.BatteryBackupType.PARTIAL.value -> getString(R.string.partial_home_backup)
                            else -> ""
                        }
                    }
                )
            )

        }
            // The subtitle is null when no backup type is chosen (null or 0). Otherwise it reads
            // "not applicable" when `isMPUCompatible` is true, and else follows the main panel's
            // `enabled` value, falling back to the "set an export current limit" text. The row is
            // greyed out only when a non-zero backup type is set and the system is not MPU
            // compatible.
            if (ToAddMPU()) {
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        getString(R.string.pcs_export_limiting_optional),
                        if (backupType != null && backupType != 0) {
                            val mainPanelCompatibility =
                                pcsDetailViewModel.pcsSetting.value?.mainPanelCompatibility
                            if (isMPUCompatible())
                                getString(R.string.not_applicable)
                            else if (mainPanelCompatibility?.enabled == true) {
                                getString(R.string.pcs_export_limiting_enabled)
                            } else if (mainPanelCompatibility?.enabled == false) {
                                getString(R.string.pcs_export_limiting_disabled)
                            } else {
                                getString(R.string.set_an_export_current_limit)
                            }
                        } else null,
                        isGreyedOut = backupType != null && !isMPUCompatible() && backupType != 0,
                        showNarrowCardView = true
                    )
                )
            }
        // A null system counts as not IQ8, which hides both oversubscription rows.
        val iQ8PlusForOverSubScription = system?.isIQ8PVSystem ?: false
        // Shown only for IQ8 PV systems with the gated flag on. The item is hidden when the site
        // has exactly one envoy and that envoy's part-number prefix is listed in either
        // PcsNonCompatibleEnvoy or MSeriesEnvoy. If the system is IQ8 and envoys is null or empty,
        // no envoy is excluded.
        val showPvOversubscriptionSupported =
            if (iQ8PlusForOverSubScription && !((Constants.PcsNonCompatibleEnvoy.ENVOYS.contains(Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(system?.envoys?.firstOrNull()?.partNumber.orEmpty())?.value) && system?.envoys?.size == 1) || ((Constants.MSeriesEnvoy.ENVOYS.contains(
                    Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(
                        system?.envoys?.firstOrNull()?.partNumber.orEmpty()
                    )?.value
                )) && system?.envoys?.size == 1)) &&
                PreferencesManager.getInstance(
                    context
                )?.abGatedFeatures?.output?.allowPvOversubscriptionSupported == true) else false

        // The row text is "check for compatibility" when there are no PV settings or no breaker
        // size. An enabled setting shows the enabled text; otherwise the breaker size is compared
        // with the inverter total.
        if (showPvOversubscriptionSupported) {
            siteConfigurationItems.add(
                SiteConfigurationScreen(
                    getString(R.string.pv_oversubscription),
                    pcsDetailViewModel.pcsSetting.value?.pvOversubscription?.let {
                        if (it.pvBreakerSize != null) {
                            if (it.enabled == true) {
                                getString(R.string.pv_oversubscription_is_enabled_updated)
                            } else {
                                // calculate total sum of all micro inverter size
                                val microInverterTotal =
                                    it.microinverterTypes?.map { entry ->
                                        Timber.i("%s%s", "Micro Type : - > ${entry.key} count -> ", entry.value)
                                        (Constants.microinverterACSize[entry.key] ?: 0.0) * entry.value
                                    }?.sum()

                                // The comparison is breaker > total × 1000 / 240 × 1.25, and it is
                                // strict. For a total of 5.76: 5.76 × 1000 / 240 = 24, and × 1.25
                                // = 30. A breaker of 30 then reads "not enabled", while 40 reads
                                // "compatible". Unknown inverter keys add 0, and a null type map
                                // gives a threshold of 0.
                                if ((it.pvBreakerSize ?: 0).toDouble() > ((microInverterTotal
                                        ?: 0.0) * 1000 / 240) * 1.25
                                ) {
                                    getString(R.string.compatible_no_upgrade_needed)
                                } else {
                                    getString(R.string.pv_oversubscription_is_not_enabled)
                                }
                            }
                        } else {
                            getString(R.string.check_for_compatibility)
                        }
                    } ?: getString(R.string.check_for_compatibility))
            )
        }

        val iQ8PlusForEnchargeOverSubScription = system?.isIQ8PVSystem ?: false
        // Uses the same envoy exclusions as PV oversubscription, and also requires the Encharge
        // gated flag and an Encharge reported by the system. A null or empty envoys list likewise
        // excludes nothing.
        val showEncharegeOversubscription =
            if (iQ8PlusForEnchargeOverSubScription && !((Constants.PcsNonCompatibleEnvoy.ENVOYS.contains(Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(system?.envoys?.firstOrNull()?.partNumber.orEmpty())?.value) && system?.envoys?.size == 1) || ((Constants.MSeriesEnvoy.ENVOYS.contains(
                    Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(
                        system?.envoys?.firstOrNull()?.partNumber.orEmpty()
                    )?.value
                )) && system?.envoys?.size == 1)) && PreferencesManager.getInstance(
                context
            )?.abGatedFeatures?.output?.allowEnchargeOversubscriptionSupported == true && (system?.isSystemHasEncharge(
                context
            ) == true))
            else false

        // Built the same way as the PV row, but the total comes from the count of Encharges.
        if (showEncharegeOversubscription) {
            siteConfigurationItems.add(
                SiteConfigurationScreen(
                    getString(R.string.encharge_oversubscription),
                    pcsDetailViewModel.pcsSetting.value?.enchargeOversubscription?.let { encharge ->
                        if (encharge.enchargeBreakerSize != null) {
                            if (encharge.enabled == true) {
                                getString(R.string.encharge_oversubscription_is_enabled_updated)
                            } else {
                                // Each Encharge adds 1.28 × 1000, and a null list gives 0. For 3
                                // units: 3840 / 240 × 1.25 = 20. A breaker of 20 then reads "not
                                // enabled", and 25 reads "compatible".
                                val enCapacityTotal = (system?.encharges?.size?.let {
                                    it * 1.28 * 1000
                                } ?: 0.0)

                                if ((encharge.enchargeBreakerSize
                                        ?: 0).toDouble() > (enCapacityTotal / 240) * 1.25
                                ) {
                                    getString(R.string.compatible_no_upgrade_needed)
                                } else {
                                    getString(R.string.encharge_oversubscription_is_not_enabled)
                                }
                            }
                        } else {
                            getString(R.string.check_for_compatibility)
                        }
                    } ?: getString(R.string.check_for_compatibility))
            )
        }

        // The dry-contact row shows only when the ObteRen flag is on; its title matches the branch
        // in `onClick`.
        if (PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowObteRen == true) {
            siteConfigurationItems.add(
                SiteConfigurationScreen(
                    getString(R.string.dry_contact_configuration),
                    if (system?.run {
                            // This writes the shared `SiteDataManager` ObteRen list onto the
                            // system before testing it. The row reads "configured" when any
                            // entry's type differs from the NONE text, ignoring case. A null or
                            // empty list, or a null system, reads "not configured".
                            obteRen = SiteDataManager.getInstance().obteRen
                            obteRen?.any { !it.type.equals(SheddingType.NONE.text, true) } == true
                        } == true
                    ) getString(R.string.configured) else getString(R.string.not_configured)
                )
            )
        }

        // On the first call from `onViewCreated` no adapter is attached yet, so this does nothing.
        requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration).adapter?.notifyDataSetChanged()
    }

    /**
     * Registers every observer against the view lifecycle, publishes the system to the repository,
     * and then starts the loads whose results those observers handle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.i(SiteConfigurationFragment::class.java.simpleName, "Site Configuration Screen loaded")

        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, {
            // The ribbon shows only when the system has at least one envoy; a null system or envoy
            // list counts as 0.
            val isPhoneEnvoyRibbonVisible = system?.envoys?.size ?: 0 > 0
            if (isPhoneEnvoyRibbonVisible) {
                requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView)
                    ?.updateEnvoyStatusRibbon(it == true)
            }
            view?.findViewById<AppCompatTextView>(R.id.tvRibbonView)?.visibility =
                if (isPhoneEnvoyRibbonVisible) View.VISIBLE else View.GONE

            requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView)
                ?.updateEnvoyStatusRibbon(it)
        })

        // A non-null value is a loading message. It reuses the progress dialog stored in `Utility`
        // if one is already showing, otherwise creates and shows a new non-cancellable one, then
        // sets the message text. A null value dismisses the dialog and clears the shared
        // reference.
        pcsDetailViewModel.loading.observe(viewLifecycleOwner, {
            if (it != null) {
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    if (activity != null) Utility.progresDialog = Dialog(requireActivity())
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
            } else {
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) Utility.progresDialog?.dismiss()
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        })

        // Every non-null settings emission rebuilds all rows, because each oversubscription and
        // export-limiting status is derived from these settings.
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner, {
            if (it != null) {
                updateConfigData()
            }
        })

        // The system is stored in the repository before any fetch below starts.
        system?.let { pcsDetailViewModel.repo.systemData.value = it }

        pcsDetailViewModel.obteRenData.observe(viewLifecycleOwner, {
            if (it != null) {
                updateConfigData()
            }
        })

        // PCS details are always requested, and ObteRen only when its gated flag is on. The envoy
        // list is then set before the envoy data fetch, in the same order used elsewhere.
        pcsDetailViewModel.apply {
            fetchPcsDetail(system?.systemId)

            if (PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowObteRen == true) fetchObteRen(
                system?.systemId
            )

            getEnvoyList(system?.envoys)

            fetchEnvoyData()
        }
    }

    /**
     * Only request code 101 with RESULT_OK and non-null data is handled. A missing `SITE_CONFIG`
     * extra reads as 0, which `onClick` then treats as "no backup type chosen".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Backup Type On Activity Result
        when (requestCode) {
            101 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {

                    val backupType =
                        data.getIntExtra("SITE_CONFIG", 0)
                    // Only the first SolroVo entry is updated.
                    system?.solroVo?.get(0)?.backupType = backupType
                    // Both the first SolroVo entry and the system are updated before the rebuild.
                    // The rebuild then copies the value into the `backupType` field, but only when
                    // `ToAddMPU` passes.
                    system?.backupType = backupType

                    updateConfigData()
                }
            }
        }
    }
    /**
     * Reads the cached `backupType` field rather than the system, so it reflects the last
     * `updateConfigData` run. A partial backup type of 1 on the system also counts as compatible.
     */
    fun isMPUCompatible(): Boolean =
        backupType == EnsembleDeviceRequest.BatteryBackupType.FULL.value || system?.partialBackupType == 1




    /**
     * True only when PCS is gated on and at least one envoy reports an SolroVo device. That
     * envoy's part number must also match 800-00069 exactly or have its prefix listed in
     * Constants.IQEnvoy. An empty envoy or SolroVo list gives false.
     */
    fun ToAddMPU(): Boolean {
        if (PreferencesManager.getInstance(
                context
            )?.abGatedFeatures?.output?.allowPcsSupported == true
        ) {
            // Pairs every envoy with every SolroVo device and returns true at the first match. A
            // null system, or null envoy or SolroVo lists, become empty lists, so the method falls
            // through to false.
            for (envoy in system?.envoys ?: ArrayList()) {
                for (device in system?.solroVo ?: ArrayList()) {
                    // Only envoys that report an SolroVo device are checked
                    if (device?.reportingEnvoy == envoy?.envoySerial) {
                        // `find` takes the first match of the pattern. Only the 800 branch is
                        // anchored to the start, so the other branches can match anywhere in the
                        // part number. For "800-00069-r02" the extracted value is "800-00069", and
                        // a part number with no match gives null.
                        val isIQEnvoy = Constants.IQEnvoy.ENVOYS.contains(
                            Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(envoy.partNumber.orEmpty())?.value
                        )
                        val envoyPartNumber =
                            Regex("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").find(envoy.partNumber.orEmpty())?.value
                        // The extracted part number is compared, not the full string. So in the
                        // example above, the suffix after "800-00069" doesn't stop the match.
                        if (envoyPartNumber == "800-00069" || isIQEnvoy) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }
}
