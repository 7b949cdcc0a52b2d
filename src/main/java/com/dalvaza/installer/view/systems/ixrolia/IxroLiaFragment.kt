package com.dalvaza.installer.view.systems.ixrolia

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ixrolia.IxroLiaDialogListener
import app.ixrolia.IxroLiaFragmentObserver
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentIxroLiaBinding
import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.bribetro.view.BribeTroActivity
import com.dalvaza.installer.view.systems.rates.TariffAndStorageFragment
import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment
import com.dalvaza.installer.view.systems.validation.ScreenStatus
import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseFragment
import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import com.dalvaza.installer.view.systems.validation.ValidationAdapter
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The post-commissioning steps of a system: home-owner walk-through, tariff and storage, battery
 * and profile web pages, summary report, home-owner access and HEMS gateway configuration. In the
 * guided workflow each finished step leads to the next one.
 */
@AndroidEntryPoint
class IxroLiaFragment : Hilt_IxroLiaFragment() {

    val viewModel: IxroLiaViewModel by viewModels()
    private var binding: FragmentIxroLiaBinding? = null
    var isGuidedWorkFlowEnabled = false
    var navigatedViaGuidedFlow = false
    var summaryReportPresented = false
    var onIxroLiaComplete: (Boolean) -> Unit = IxroLiaCompleteHandler
    private var steps = ArrayList<ScreenStatus>()

    companion object {
        // The screen's streams and its walk-through dialog, as app.ixrolia's glue hands them on.
        @JvmStatic
        fun onPairChanged(fragment: IxroLiaFragment, message: Pair<*, *>?) {
            val text = message?.first as? String ?: return
            fragment.showSelroBexDialog(text, message.second as? Boolean ?: true)
        }

        @JvmStatic
        fun onIntegerChanged(fragment: IxroLiaFragment, message: Int?) {
            message?.let { DialogUtils.showEnvoyVersionIncompatibleDialog(fragment.activity, it) }
        }

        @JvmStatic
        fun onTitleChanged(fragment: IxroLiaFragment, message: String?) {
            message?.let { Utility.showSingleToast(fragment.context, it) }
        }

        @JvmStatic
        fun onSubtitleChanged(fragment: IxroLiaFragment, message: String?) {
            message?.let { DialogUtils.showAlertDialog(fragment.context, "", it) }
        }

        @JvmStatic
        fun onMessageChanged(fragment: IxroLiaFragment, message: String?) {
            DialogUtils.showDialog(fragment.activity, message != null, message)
            fragment.binding?.layoutPullToRefresh?.setRefreshing(!message.isNullOrEmpty())
        }

        @JvmStatic
        fun onItemsChanged(fragment: IxroLiaFragment, list: List<*>?) {
            fragment.steps = ArrayList(list.orEmpty().filterIsInstance<ScreenStatus>())
            (fragment.binding?.rvIxroLiaList?.adapter as? ValidationAdapter)?.updateAdapter(fragment.steps)
        }

        @JvmStatic
        fun onOptionsChanged(fragment: IxroLiaFragment, list: List<*>?) {
            (fragment.binding?.rvBottomList?.adapter as? ValidationAdapter)?.updateAdapter(ArrayList(list.orEmpty().filterIsInstance<ScreenStatus>()))
        }

        @JvmStatic
        fun onTextChanged(fragment: IxroLiaFragment, message: String?) {
            message?.let { text -> fragment.view?.let { Snackbar.make(it, text, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok) {}.show() } }
        }

        @JvmStatic
        fun onVisibilityChanged(fragment: IxroLiaFragment, connected: Boolean?) {
            fragment.binding?.connectionRibbonView?.updateStatus(connected == true)
        }

        @JvmStatic
        fun onScreenChanged(fragment: IxroLiaFragment, screen: ScreenTypes?) {
            screen?.let { fragment.onActionClicked(it) }
        }

        @JvmStatic
        fun onPositiveClick(fragment: IxroLiaFragment, dialog: DialogInterface, which: Int) {
            HomeOwnerWalkThroughConfirmAction({ dialog.dismiss() }, fragment).invoke()
        }

        @JvmStatic
        fun onNegativeClick(fragment: IxroLiaFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        fun newInstance(system: EnSystem?, isGuidedWorkFlowEnabled: Boolean, onIxroLiaComplete: (Boolean) -> Unit) =
            IxroLiaFragment().apply {
                arguments = Bundle().apply { putParcelable("EN_SYSTEM", system) }
                this.system = system
                this.isGuidedWorkFlowEnabled = isGuidedWorkFlowEnabled
                this.navigatedViaGuidedFlow = isGuidedWorkFlowEnabled
                this.onIxroLiaComplete = onIxroLiaComplete
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = DataBindingUtil.inflate<FragmentIxroLiaBinding>(inflater, R.layout.fragment_post_commissioning, container, false)
            .also {
                it.lifecycleOwner = this
                binding = it
            }
        return rootView.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.setViewModel(viewModel)
        viewModel.updateSystemData(system)
        binding?.tbIxroLia?.setNavigationOnClickListener { activity?.onBackPressed() }
        binding?.rvIxroLiaList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = ValidationAdapter(ArrayList(), viewModel as ScreenStatusBaseViewModel<SelroBexBaseRepo>) {}
        }
        binding?.layoutPullToRefresh?.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.fetchEnvoyData(true)
            }
        }
        viewModel.isAPModeNotConnectedErrorMessage.observe(viewLifecycleOwner, IxroLiaFragmentObserver(0, this))
        viewModel.isEnvoyVersionNotSupported.observe(viewLifecycleOwner, IxroLiaFragmentObserver(1, this))
        viewModel.isNetworkNotConnectedErrorToastMessage.observe(viewLifecycleOwner, IxroLiaFragmentObserver(2, this))
        viewModel.isNetworkNotConnectedErrorMessage.observe(viewLifecycleOwner, IxroLiaFragmentObserver(3, this))
        viewModel.loading.observe(viewLifecycleOwner, IxroLiaFragmentObserver(4, this))
        viewModel.ixroLiaStatus.observe(viewLifecycleOwner, IxroLiaFragmentObserver(5, this))
        // The summary report and home-owner access rows below the steps.
        binding?.rvBottomList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = ValidationAdapter(ArrayList(), viewModel as ScreenStatusBaseViewModel<SelroBexBaseRepo>) {}
        }
        viewModel.ixroLiaBottomStatus.observe(viewLifecycleOwner, IxroLiaFragmentObserver(6, this))
        viewModel.systemAccessEmailResponse.observe(viewLifecycleOwner, IxroLiaFragmentObserver(7, this))
        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner, IxroLiaFragmentObserver(8, this))
        viewModel.screenClicked.observe(viewLifecycleOwner, IxroLiaFragmentObserver(9, this))
        viewModel.updateIxroLiaStatus()
        viewModel.updateIxroLiaBottomStatus()
        viewModel.fetchEnvoyData(false)
        if (isGuidedWorkFlowEnabled) gotoNextStep()
    }

    fun setGuidedWorkflow(enableGuidedWorkFlow: Boolean) {
        Timber.i("#enableGuidedWorkFlow turned: $enableGuidedWorkFlow")
        isGuidedWorkFlowEnabled = enableGuidedWorkFlow
    }

    /**
     * Opens the screen of a post-commissioning step.
     */
    fun onActionClicked(screenType: ScreenTypes) {
        val context = context ?: return
        when (screenType) {
            ScreenTypes.HOME_OWNER_WALK_THROUGH -> AlertDialog.Builder(context)
                .setTitle(R.string.home_owner_walkthrough)
                .setPositiveButton(R.string.ok, IxroLiaDialogListener(0, this))
                .setNegativeButton(R.string.cancel, IxroLiaDialogListener(1, this))
                .show()
            ScreenTypes.TARIFF, ScreenTypes.STORAGE_CONFIGURATION, ScreenTypes.BATTERY, ScreenTypes.PROFILE ->
                lifecycleScope.launch(Dispatchers.IO) { navigateToWebModule(context, screenType) }
            ScreenTypes.SUMMARY_REPORT -> {
                summaryReportPresented = true
                (activity as? MainActivity)?.addFragment(EnvoySummaryFragment().apply {
                    system = this@IxroLiaFragment.system
                    isDeviceConnectedAPMode = this@IxroLiaFragment.viewModel.isPhoneEnvoyConnected().value == true
                }, true, true)
            }
            ScreenTypes.HOME_OWNER_ACCESS -> viewModel.sendSystemAccessToHomeOwner {
                IxroLiaAccessMailPositiveAction(if (summaryReportPresented) 1 else 0, this).invoke()
            }
            ScreenTypes.HEMS_GATEWAY_CONFIGURATION -> lifecycleScope.launch {
                actBasedOnPrerequisite(viewModel.isHemsPrerequisiteMet(system))
            }
            else -> viewModel.handleValidationScreenClick(screenType)
        }
    }

    /**
     * With pending changes not yet synchronised, asks before opening a web module, since it shows
     * what the cloud holds.
     */
    fun displaySyncAlertAndTakeAction(screenType: ScreenTypes) {
        AlertDialog.Builder(context)
            .setMessage(R.string.please_navigate_and_sync_the_system_with_enlighten)
            .setPositiveButton(R.string.ok) { _, _ -> checkAndLoadWebView(screenType) }
            .setNegativeButton(R.string.cancel) { _, _ -> SyncAlertCancelAction() }
            .show()
    }

    fun checkAndLoadWebView(screenType: ScreenTypes) {
        when (screenType) {
            ScreenTypes.BATTERY, ScreenTypes.PROFILE -> startActivity(
                Intent(context, BribeTroActivity::class.java).putExtra("screen_type", screenType.name)
            )
            else -> (activity as? MainActivity)?.addFragment(TariffAndStorageFragment().apply {
                arguments = Bundle().apply { putParcelable("EN_SYSTEM", system) }
            }, true, true)
        }
    }

    fun navigateToHemsConfiguration() {
        (activity as? MainActivity)?.addFragment(HemsConfigurationFragment.newInstance(system) {
            viewModel.onCompleteHemsConfiguration()
            viewModel.updateIxroLiaStatus()
        }, true, true)
    }

    fun onHomeOwnerWalkThroughCompleted(isSelreRoOnlySite: Boolean) {
        val system = system ?: return
        system.homeWalkthroughComplete = true
        DialogUtils.showDialog(activity, true, getString(R.string.loading))
        viewModel.updateSystem(
            system.systemId, system, false,
            HomeOwnerWalkThroughCompletedAction(steps.none { it.screen != ScreenTypes.HOME_OWNER_WALK_THROUGH && !isCompleted(it) }, isSelreRoOnlySite, this, system.systemId)
        )
    }

    fun onEnvoySummaryCompleted(isCompleted: Boolean) {
        summaryReportPresented = isCompleted
        viewModel.updateIxroLiaStatus()
        if (isCompleted && isGuidedWorkFlowEnabled) navigateToNextApplicableScreenAfter(ScreenTypes.SUMMARY_REPORT)
    }

    /**
     * In the guided workflow: opens the first step not yet completed.
     */
    fun gotoNextStep() {
        steps.firstOrNull { !isCompleted(it) }?.let { onActionClicked(it.screen) }
            ?: run {
                setGuidedWorkflow(false)
                onIxroLiaComplete.invoke(true)
            }
    }

    /**
     * Opens the first uncompleted step that comes after [screenType] in the list.
     */
    fun navigateToNextApplicableScreenAfter(screenType: ScreenTypes) {
        val index = steps.indexOfFirst { it.screen == screenType }
        steps.drop(index + 1).firstOrNull { !isCompleted(it) }?.let { onActionClicked(it.screen) }
            ?: gotoNextStep()
    }

    private fun isCompleted(step: ScreenStatus) = step.subStatus?.all { it.state == State.COMPLETE } == true

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        viewModel.fetchEnvoyData(true)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
