package com.dalvaza.installer.view.systems.meter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMeterSelectionBinding
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.envoySystem.EnvoySystemUtils
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.essupdate.EssPoller
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity
import timber.log.Timber

class MeterSelectionFragment(
    val system: EnSystem?,
    private var isGuidedWorkFlowEnabled: Boolean = false,
    private val onMeterConfigEndCallBack: (Boolean) -> Unit = {}
) : Hilt_MeterSelectionFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    // The no-argument constructor lets the system recreate the fragment. The system then becomes
    // null, and every system-dependent step is skipped.
    constructor() : this(null)

    private val dataList: ArrayList<Envoy> = ArrayList()
    private var phase: Int? = null
    private var meterToChangePhase: String? = null
    val meterSelectionViewModel: MeterSelectionViewModel by activityViewModels()
    lateinit var essPoller: EssPoller

    private lateinit var binding: FragmentMeterSelectionBinding

    private var hostActivity: MainActivity? = null
    private lateinit var meterConfigResultListener: ActivityResultLauncher<Intent>

    private var forceCheckGuidedWorkFlow = false
    private var showLoaderOnes = false

    private fun updateEss() {
        system?.let {
            // The ESS update runs only for a system that has a generator.
            if (it.isGeneratorPresent(context)) {
                updateEssIfRequired(context, false, true, SiteDataManager.instance.apModeEnvoySN)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host stays null when the fragment is attached to an activity other than
        // MainActivity. Callers then skip their work, for example startZalriZoActivity
        // returns early.
        hostActivity = context as? MainActivity
    }

    // Polling stops before super.onDetach while the fragment is still attached. The host reference
    // is dropped last.
    override fun onDetach() {
        stopPollEss()
        super.onDetach()
        hostActivity = null
    }

    private var activityResult: ActivityResult? = null

    // The pending result is cleared before it is processed, so it is handled once even if onResume
    // runs again. The guided workflow check is forced only when resuming without a returned
    // activity result.
    override fun onResume() {
        super.onResume()
        val activityResultReference = activityResult
        activityResult = null
        // Set before the fetch so the loader shows for this refresh.
        showLoaderOnes = true
        fetchEnvoyInfo(forceCheckGuidedWorkFlow = activityResultReference == null)

        processActivityResult(activityResultReference)
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("MeterSelectionFragment doWhenVisible called")

        showLoaderOnes = true

        fetchEnvoyInfo(forceCheckGuidedWorkFlow)
    }

    override fun onBackPressed(): Boolean {
        // The host refresh is requested only when a system id is present.
        system?.systemId?.let {
            hostActivity?.refreshSystemStatusWhenVisible()
        }
        return super.onBackPressed()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        fetchEnvoyInfo(forceCheckGuidedWorkFlow)

        // System status is refetched only when a system exists. Envoy info is refetched
        // regardless.
        system?.let {
            meterSelectionViewModel.fetchSystemStatus(it.systemId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMeterSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#meterSelection: #guidedworkflow Will be launching next applicable meter after we get data from API's")
        }
        updateNavigationBar(getString(R.string.meter_configuration))
        setUpDefaults()
        setObservers()
        setDorveRaListener()
        setConsumptionMeterListener()
        setZalriZoListener()
        setGeneratorMeterListener()
        setUpPullToRefresh()
        callStatusApiWhenOnline()
        updateEss()
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbMeterConfig).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            // The video option shows only when the ITK_GTM_VIDEO gate is on. In AP mode it shows a
            // toast instead of opening the library.
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                        Utility.showSingleToast(activity, getString(R.string.video_not_available_in_ap_mode))
                    } else {
                        UIUtils.loadVideoLibraryFragment(
                            activity,
                            DefaultTagMappingEnum.METER_CONFIGURATION.id
                        )
                    }
                }
            }
            // Guided workflow is turned off before the callback, so the callback always receives
            // false from this path.
            setNavigationOnClickListener {
                setGuidedWorkFlow(false)
                onMeterConfigEndCallBack.invoke(isGuidedWorkFlowEnabled)
                onBackPressed()
                popFragment()
            }
        }
    }

    override fun onBottomOptionsSelected(requestType: Int, option: Phase, position: Int) {
        val meterDataList = meterSelectionViewModel.meterMap.value
        // Production counts as reporting when the production meter in the view model map is
        // ENABLED or the stored meter response is enabled and configured. Either is enough.
        val isOptimizerReporting = meterDataList?.get(MeterUtils.PRODUCTION)?.status == EnStatus.ENABLED
                ||
                (EnvoySystemUtils.getMeterResponse(this) as MeterResponse?)?.isEnabledAndConfigured == true

        // A missing meter response is treated as single phase, so split phase can never be
        // inferred without one.
        val productionPhaseCount = (EnvoySystemUtils.getMeterResponse(this) as MeterResponse?)?.phaseCount ?: 1
        val isProductionSplitPhase = productionPhaseCount != 1 && isOptimizerReporting

        // EMEA three-phase meters go to three phases for the second option or when production already has more than one phase
        if (phase != position + 1 && (phase ?: 0) >= 1 && (MeterUtils.isEmea3PMeterSupportAvailable(context, meterToChangePhase ?: "") && (position == 1 || isProductionSplitPhase))) {
            updateMeter(3)
        } else if (phase != position + 1 && (phase ?: 0) >= 1) {
            updateMeter(position + 1)
        }
    }

    private fun startZalriZoActivity(
        mode: MeterEnumData.MeterEnablingMode,
        phaseType: MeterEnumData.PhaseType?
    ) {
        val activity = hostActivity ?: return
        val eventManager = DalvazaEventManager.getInstance(activity)
        eventManager?.logEvent(
            "storage_meter_configuration",
            DalvazaEventParam(
                null,
                null,
                null,
                null,
                mode.name,
                state = "started"
            )
        )
        Timber.i(
            "#meterSelection: ${"Storage Meter -> Phase Name = ${phaseType?.name}, Phase type = ${phaseType?.value}"}"
        )
        // The envoy list, system, mode, phase and guided workflow flag are passed as extras.
        // CLEAR_TOP with SINGLE_TOP reuses an existing ZalriZoConfigActivity instead of
        // stacking a new one.
        val intent = Intent(hostActivity, ZalriZoConfigActivity::class.java)
        intent.putParcelableArrayListExtra("ENVOYS", dataList)
        intent.putExtra("SYSTEM", system)
        intent.putExtra("METER_MODE", mode)
        intent.putExtra("PHASE", phaseType)
        intent.putExtra("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        Timber.i("#meterSelection: #enableGuidedWorkFlow Navigating to ZalriZoConfigActivity")

        // The result comes back through meterConfigResultListener, so it must be registered before
        // this runs.
        meterConfigResultListener.launch(intent)
    }

    private fun isConfigured(status: EnStatus?): Boolean {
        // NORMAL, ENABLED and DISABLED all count as configured. Null and any other status do not.
        return status == EnStatus.NORMAL || status == EnStatus.ENABLED || status == EnStatus.DISABLED
    }

    private fun getVisibility(value: Boolean): Int {
        return if (value) View.VISIBLE else View.GONE
    }

    private fun stopPollEss() {
        // essPoller is lateinit and may never be assigned, so stopping without this check would
        // throw.
        if (::essPoller.isInitialized) {
            essPoller.stop()
        }
    }

    private fun getPhase(position: Int): String {
        // Position indexes Constants.PhaseType.PHASE directly, so an index past its end throws.
        return Constants.PhaseType.PHASE[position]
    }

    private fun getPhaseValue(): Int {
        // Converts the 1-based phase to a 0-based index. Null or 0 gives 0, and phase 3 gives 2.
        return if ((phase ?: 0) > 0) (phase ?: 1) - 1 else 0
    }

    private fun updateMeter(phase: Int) {
        meterSelectionViewModel.updateMeterWithPhase(phase, meterToChangePhase)
    }

    private fun setDorveRaListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clDorveRa).apply {
            setOnClickListener {
                onDorveRaSelected()
            }
        }
    }

    private fun setConsumptionMeterListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clConsumptionMeter).apply {
            setOnClickListener {
                onConsumptionMeterSelected()
            }
        }
    }

    private fun setGeneratorMeterListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clGeneratorMeter).apply {
            setOnClickListener {
                onGeneratorMeterSelected()
            }
        }
    }

    private fun setZalriZoListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clZalriZo).apply {
            setOnClickListener {
                onZalriZoSelected()
            }
        }
    }

    private fun setUpPullToRefresh() {
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshListener(object : ReloadFrameLayout.OnRefreshListener{
            override fun onRefresh() {
                meterSelectionViewModel.fetchEnvoyData()
            }
        })

    }
    class Phase(val value: String) : Option() {
        override fun getTitle(): String = value
        override fun getUniqueId(): String = value
    }

}
