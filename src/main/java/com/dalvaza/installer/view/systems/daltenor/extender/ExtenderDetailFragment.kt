/*
 * Shows the detail screen for one extender of a system. It draws a list of labelled properties and
 * the serial of the envoy the extender reports to, and offers actions to retire it, move it to
 * another envoy, pull to refresh, and open a setup guide page. newInstance stores the extender,
 * system and type as plain fields, and only the type also goes into the arguments bundle, so
 * onCreate can rebuild just the type. onViewCreated wires everything in a fixed order, because
 * setUpDefaults creates the view models that the data request and the observers use. Results come
 * back as LiveData from AddDevicesViewModel (the envoy change) and EnsembleViewModel (loading,
 * deletion, connection state and live device info), and each observer redraws part of the screen.
 */
package com.dalvaza.installer.view.systems.daltenor.extender

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.ClientDevice
import com.dalvaza.installer.databinding.FragmentExtenderDetailBinding
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Loading
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.ApiStatus
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Implements the bottom sheet callback, so an envoy picked in the sheet opened by
 * onChangeEnvoyClicked arrives in onBottomOptionsSelected.
 */
@AndroidEntryPoint
class ExtenderDetailFragment : Hilt_ExtenderDetailFragment(), BottomOptionsSheet.BottomOptionsSelected<ExtenderDetailFragment.EnvoyOption> {

    /**
     * Set in onCreateView; every view access in this class assumes that has already run.
     */
    private lateinit var binding: FragmentExtenderDetailBinding

    companion object {
        /**
         * Extender and system are not written to the arguments bundle, so a fragment rebuilt from
         * its arguments has both as null and keeps only the type.
         */
        fun newInstance(extender: Extender?, system: EnSystem?, type: DeviceType): ExtenderDetailFragment {
            val fragment = ExtenderDetailFragment()
            fragment.system = system
            fragment.extender = extender
            fragment.type = type
            // The key must match the one onCreate reads back.
            fragment.arguments = bundleOf("device_type" to type.name)
            return fragment
        }
    }

    /**
     * Filled in setUpDefaults with one option per envoy of the system, using the envoy serial as
     * both key and value.
     */
    private val envoyOptionList = ArrayList<EnvoyOption>()

    /**
     * Stays null until setUpDefaults runs, so the safe calls on it do nothing before then, for
     * example in an early onConnectivityChange.
     */
    private var ensembleViewModel: EnsembleViewModel? = null
    private lateinit var extenderViewModel: AddDevicesViewModel

    private var extender: Extender? = null
    private var system: EnSystem? = null
    private lateinit var type: DeviceType

    /**
     * Non-null only while the host is a MainActivity; otherwise the change-envoy click listener is
     * never set.
     */
    private var attachedActivity: MainActivity? = null

    /**
     * Starts as the option whose value equals the extender's reportingEnvoy, or null if none
     * matches, and then follows the user's picks.
     */
    private var selectedEnvoyOption: EnvoyOption? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedActivity = context as? MainActivity
    }

    /**
     * Ignores both parameters; any connectivity change re-fetches with false, while
     * pull-to-refresh passes true.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        ensembleViewModel?.fetchEnvoyData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed because type is lateinit and reading it before it is set throws; type must come
        // either from newInstance or from the "device_type" argument before the log line below.
        if (!::type.isInitialized) {
            // Restore the type from the fragment arguments when it was not set by newInstance
            arguments?.apply {
                if (containsKey("device_type")) {
                    // valueOf throws if the stored name is not a DeviceType constant.
                    getString("device_type")?.let { type = DeviceType.valueOf(it) }
                }
            }
        }

        Timber.tag("ExtenderDetailFragment").i("$type Screen started")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentExtenderDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns before any wiring when there is no application, because setUpDefaults
        // dereferences it with !!.
        if(this.activity?.application == null) {
            return
        }
        updatePullToRefresh(binding.layoutPullToRefresh)
        // EXTENDER uses the localized range extender title; every other type shows type.value.
        updateNavigationBar(if(type == DeviceType.EXTENDER)getString(R.string.range_extender) else type.value)
        // Must come before observeExtenderDataResponse, which reads the lateinit extenderViewModel
        // created here.
        setUpDefaults()
        setUpUserActionListeners()
        requestExtenderData()
        observeExtenderDataResponse()
        // Draws the list from the stored extender first; live device info replaces it later
        // through updateUi.
        initUi()
    }

    private fun initUi() {
        addView()
        setDeleteButtonVisibility()
    }

    private fun observeExtenderDataResponse() {
        // changeEnvoyExtenderApiState is nullable, so no observer is added when it is null.
        extenderViewModel.changeEnvoyExtenderApiState?.observe(viewLifecycleOwner, ::onChangeEnvoyStateChanged)
        extenderViewModel.customLoading.observe(viewLifecycleOwner, ::onCustomLoadingChanged)
        extenderViewModel.error.observe(viewLifecycleOwner, ::onErrorChanged)
        ensembleViewModel?.loading?.observe(viewLifecycleOwner, ::onRefreshLoadingChanged)
        ensembleViewModel?.extenderDeleted?.observe(viewLifecycleOwner, ::onExtenderDeleted)
        ensembleViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, ::onPhoneEnvoyConnectedChanged)
        ensembleViewModel?.extenderDeviceInfo?.observe(viewLifecycleOwner, ::onExtenderDeviceInfoChanged)
    }

    /**
     * Only SUCCESS is handled here; a failed change is reported through onErrorChanged. The
     * snackbar is anchored to the activity's tab button view.
     */
    private fun onChangeEnvoyStateChanged(state: ApiState<*>?) {
        if (state == null) {
            return
        }
        when (state.status) {
            ApiStatus.SUCCESS -> {
                Utility.showSnackBar(binding.root, R.string.envoy_changed_successfully, activity?.findViewById(R.id.btnTabs))
            }
            else -> {

            }
        }
    }

    /**
     * Every loading type shows or hides the progress dialog the same way, driven by isLoading and
     * message.
     */
    private fun onCustomLoadingChanged(loading: Loading?) {
        if (loading == null) {
            return
        }
        when (loading.type) {
            LoadingType.CHANGE_ENVOY_EXTENDER -> {
                DialogUtils.showDialog(activity, loading.isLoading, loading.message)
            }
            else -> {
                DialogUtils.showDialog(activity, loading.isLoading, loading.message)
            }
        }
    }

    /**
     * Network errors from the envoy change get their own single-button dialog titled with the
     * change envoy text; all other errors go to the generic showError.
     */
    private fun onErrorChanged(e: Error?) {
        if (e == null) {
            return
        }
        when (e.type) {
            ErrorType.NETWROK -> {
                when(e.errorSubType) {
                    ErrorSubType.EXTENDER_CHANGE_ENVOY -> {
                        DialogUtils.showErrorDialog(
                            context?.getString(R.string.change_envoy), e.message, null, getString(R.string.ok),
                            null, null, null, R.color.dusty_orange, -1, false,
                            R.drawable.ic_success_icon_green, 1, false, false, null,
                            requireActivity().supportFragmentManager
                        )
                    }
                    else -> {
                        DialogUtils.showError(e, requireContext(), activity?.supportFragmentManager)
                    }
                }

            }
            else -> {
                DialogUtils.showError(e, requireContext(), activity?.supportFragmentManager)

            }
        }
    }

    /**
     * With pull-to-refresh disabled, a non-null message shows the dialog and null hides it.
     * Otherwise "Loading" starts the spinner, "" stops it without touching the dialog, and null
     * stops it and also hides the dialog.
     */
    private fun onRefreshLoadingChanged(s: String?) {
        if (binding.layoutPullToRefresh.isDisabled) {
            DialogUtils.showDialog(activity, s != null, s)
        } else {
            binding.layoutPullToRefresh.isRefreshing = s != null && s.isNotEmpty()
            s ?: DialogUtils.showDialog(activity, false)
        }
    }

    /**
     * The literal string "null" marks a failed retire, any other non-null string marks success,
     * and null is ignored.
     */
    private fun onExtenderDeleted(s: String?) {
        if (s != null) {
            if (s == "null") {
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(R.string.retiring_extender)
                errorDialog.mDescription = getString(R.string.unable_to_retire_extender)
                errorDialog.mPositiveButton = getString(R.string.ok)
                errorDialog.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(errorDialog, activity?.supportFragmentManager, "ExtenderDetailFragment")
            } else {
                // Removes this extender, compared by equality, from the cached site list, then
                // gives the system that same list so the system no longer lists it.
                val site = SiteDataManager.getInstance().site
                site?.extenders = site?.extenders?.filter { it != extender }
                system?.apply {
                    extenders = SiteDataManager.getInstance().site?.extenders
                }
                // The system is only pushed to the view model when one was supplied.
                if (system != null) {
                    ensembleViewModel?.updateSystemData(system!!)
                }
                val errorDialog = ErrorDialogFragment()
                errorDialog.mErrorIcon = R.drawable.ic_success_icon_green
                errorDialog.mTitle = getString(R.string.success)
                errorDialog.mDescription = getString(R.string.extender_device_retired)
                errorDialog.mPositiveButton = getString(R.string.ok)
                errorDialog.mPositiveButtonColor = R.color.orange
                errorDialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        // Confirming the success dialog leaves the screen.
                        activity?.onBackPressed()
                    }
                }
                DialogUtils.launchDialog(errorDialog, activity?.supportFragmentManager, "ExtenderDetailFragment")
            }
        }
    }

    /**
     * A null value is ignored. False redraws the list from the stored extender, replacing any live
     * values, and both values then refresh the ribbon and button states.
     */
    private fun onPhoneEnvoyConnectedChanged(b1: Boolean?) {
        if (b1 == null) {
            return
        }
        if (b1 != true) {
            initUi()
        }
        updatePullToRefresh(binding.layoutPullToRefresh)
        binding.connectionRibbonView.updateStatus(b1 == true)
        setDeleteButtonVisibility()
        // Always hides the change-envoy text; see setChangeEnvoyBtnVisibility.
        setChangeEnvoyBtnVisibility()
    }

    private fun onExtenderDeviceInfoChanged(device: ClientDevice?) {
        updateUi(device)
    }

    private fun requestExtenderData() {
        // Registers which extender serial the view model tracks before the fetch, and pushes the
        // system data when present.
        ensembleViewModel?.setCurrentEnsembleSerialNumber(extender?.serialNumber, EnsembleInventory.DeviceType.EXTENDER)
        system?.let {
            ensembleViewModel?.updateSystemData(it)
        }
        ensembleViewModel?.fetchEnvoyData()
    }


    /**
     * Example: if lastReport is set, the phone is connected, the system is privileged and the
     * current envoy serial equals reportingEnvoy, the button is VISIBLE; if any of these checks
     * fails it is GONE.
     */
    private fun setDeleteButtonVisibility() {
        // An extender that never reported can always be deleted
        binding.btDeleteExtender.visibility = if (extender?.lastReport == null) {
            VISIBLE
        } else if (ensembleViewModel?.isPhoneEnvoyConnected?.value == true) {
            if (system?.isPrivileged == true) {
                val value = ensembleViewModel?.currentEnvoySerialNumber?.value
                if(value == extender?.reportingEnvoy) VISIBLE else GONE
            } else GONE
        } else GONE
    }

    private fun setUpDefaults() {
        // extenderViewModel is scoped to this fragment; ensembleViewModel is built directly
        // through the application factory. The !! holds because onViewCreated returns early when
        // the application is null.
        extenderViewModel = ViewModelProvider(this)[AddDevicesViewModel::class.java]
        ensembleViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!).create(EnsembleViewModel::class.java)
        // Shows the reporting envoy serial, or the NA text when there is none.
        binding.tvSerialNum.text = extender?.reportingEnvoy ?: getString(R.string.na)
        // Envoy option list
        system?.envoys?.apply {
            forEach { envoy ->
                envoyOptionList.add(EnvoyOption(envoy.serialNumber, envoy.serialNumber))
            }
        }
        // Null when no envoy of the system matches the extender's reportingEnvoy.
        selectedEnvoyOption = envoyOptionList.find { it.value == extender?.reportingEnvoy }
    }

    private fun setUpUserActionListeners() {
        // The click listener is only attached when the host is a MainActivity.
        attachedActivity?.let { ctx ->
            binding.tvChangeEnvoy.setOnClickListener { onChangeEnvoyClicked(ctx, it) }
        }
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                // Passes true for a refresh the user started, unlike the connectivity path.
                ensembleViewModel?.fetchEnvoyData(true)
            }
        })

        binding.btDeleteExtender.setOnClickListener { onDeleteClicked(it) }
        binding.tvLink.setOnClickListener { onSetupGuideClicked(it) }
    }

    private fun onChangeEnvoyClicked(ctx: Context, view: View) {
        // Opens the envoy picker with the current selection preselected; the choice comes back to
        // onBottomOptionsSelected on this fragment.
        DialogUtils.showBottomSheet(
            childFragmentManager,
            ctx.getString(R.string.change_envoy),
            selectedEnvoyOption,
            envoyOptionList,
            21,
            this
        )
    }

    private fun onDeleteClicked(view: View) {
        // One bundle holding the serial is shared by both the confirm and cancel analytics events.
        val analyticsDataMap = Bundle().apply { putString("serialNumber", extender?.serialNumber) }
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.are_you_sure_you_want_to_retire, getString(R.string.extender)),
            { _, _ -> onDeleteConfirmed(analyticsDataMap) },
            { _, _ -> onDeleteCancelled(analyticsDataMap) },
            positiveText = getString(R.string.yes),
            negativeText = getString(R.string.cancel)
        )
    }

    private fun onDeleteConfirmed(analyticsDataMap: Bundle) {
        Timber.i("Delete Extender selected")
        AnalyticsUtil.getInstance().logEvent(context, "deleting_extender_selected", analyticsDataMap)
        // When connected, shows a loading dialog and deletes through the envoy. When not
        // connected, only an extender that never reported is deleted directly; otherwise nothing
        // is sent.
        if (ensembleViewModel?.isPhoneEnvoyConnected?.value == true) {
            DialogUtils.showDialog(activity, true, getString(R.string.loading))
            ensembleViewModel?.deleteExtenderDeviceFromEnvoy(extender, system)
        } else if (extender?.lastReport == null) {
            ensembleViewModel?.deleteExtender(extender, system)
        }
    }

    private fun onDeleteCancelled(analyticsDataMap: Bundle) {
        AnalyticsUtil.getInstance().logEvent(context, "deleting  Extender_cancelled", analyticsDataMap)
    }

    private fun onSetupGuideClicked(view: View) {
        // The guide page is only opened while the device is online; otherwise a toast explains
        // that internet is needed.
        if (NetworkUtility.isDeviceOnLine(context)) {
            val title = getString(R.string.extender_setup_guidelines)
            Utility.loadUrl(requireActivity(), title, "https://vendor.example/download/designing-zigbee-network-tech-brief", reloadEnabled = true, screenIdMember = false)
        } else {
            Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
        }
    }

    private fun updateNavigationBar(title: String) {
        binding.tbDetails.apply {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onNavigateBack(it) }
        }
    }

    /**
     * Back arrow behaves like the system back action.
     */
    private fun onNavigateBack(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Each row prefers the live device value, then the stored extender field, then NA. Example:
     * device is null and partNumber is set, so that part number is shown. The status row is
     * Connected or Disconnected depending on whether the system detects this serial in AP mode,
     * not on the stored status.
     */
    private fun updateUi(device: ClientDevice?) {
        // Labels are matched to rows by position, so the array needs at least five entries.
        val extenderList = resources.getStringArray(R.array.extender_detail_list)
        val subList = ArrayList<Pair<String, String>>()
        subList.add(Pair(extenderList[0].toString(), extender?.serialNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[1].toString(), device?.devInfo?.partNum ?: extender?.partNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[2].toString(), device?.devInfo?.hwAssemblyNum ?: extender?.hardwareAssemblyNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[3].toString(), getString(if (system?.isExtenderDetectedInApMode(extender?.serialNumber) == true) R.string.connected else R.string.disconnected)))
        subList.add(Pair(extenderList[4].toString(), device?.fwVersion ?: extender?.firmwareVersion ?: getString(R.string.na)))
        // Clears the earlier rows so repeated redraws do not stack.
        binding.llItemContainer.removeAllViews()
        for (item in subList) {
            val itemBinding = LayoutDetailItemBinding.inflate(LayoutInflater.from(context), binding.llItemContainer, false)
            itemBinding.tvStatus.text = item.first
            itemBinding.tvStatusValue.text = item.second ?: getString(R.string.na)
            binding.llItemContainer.addView(itemBinding.root)
        }
    }

    /**
     * Builds the same five rows purely from the stored extender, with its status capitalized, or
     * NA.
     */
    private fun addView() {
        val extenderList = resources.getStringArray(R.array.extender_detail_list)
        val subList = ArrayList<Pair<String, String>>()
        subList.add(Pair(extenderList[0].toString(), extender?.serialNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[1].toString(), extender?.partNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[2].toString(), extender?.hardwareAssemblyNumber ?: getString(R.string.na)))
        subList.add(Pair(extenderList[3].toString(), extender?.status?.capFirstChar() ?: getString(R.string.na)))
        subList.add(Pair(extenderList[4].toString(), extender?.firmwareVersion ?: getString(R.string.na)))
        binding.llItemContainer.removeAllViews()
        for (item in subList) {
            val itemBinding = LayoutDetailItemBinding.inflate(LayoutInflater.from(context), binding.llItemContainer, false)
            itemBinding.tvStatus.text = item.first
            itemBinding.tvStatusValue.text = item.second ?: getString(R.string.na)
            binding.llItemContainer.addView(itemBinding.root)
        }
    }

    /**
     * A null option is ignored. Otherwise the screen shows the new serial right away and sends the
     * change request, with the extender's current reportingEnvoy as the old envoy.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: EnvoyOption?, position: Int) {

        if (option == null) {
            return
        }
        selectedEnvoyOption = option
        binding.tvSerialNum.text = selectedEnvoyOption?.value
        extenderViewModel.sendExtenderEnvoyChangeRequestThroughApi(selectedEnvoyOption?.value, getString(R.string.extender), extender?.serialNumber, extender?.reportingEnvoy, system, "CHANGE_ENVOY_EXTENDER")
        // While connected, delete is shown only if the phone's current envoy equals the chosen
        // one; while disconnected, visibility is left as it was.
        val connected = ensembleViewModel?.isPhoneEnvoyConnected?.value == true
        val value = ensembleViewModel?.currentEnvoySerialNumber?.value
        val sameEnvoySerialNum = value == selectedEnvoyOption?.value
        if (connected) binding.btDeleteExtender.visibility = if(sameEnvoySerialNum) VISIBLE else GONE
    }

    /**
     * Hides the change-envoy text unconditionally.
     */
    private fun setChangeEnvoyBtnVisibility() {
        binding.tvChangeEnvoy.visibility = GONE
    }

    /**
     * The key is shown as the option title and the value serves as its id; both are the envoy
     * serial in this screen.
     */
    class EnvoyOption(private val key: String, val value: String): Option() {
        override val title: String get() = key

        override val uniqueId: String get() = value
    }
}
