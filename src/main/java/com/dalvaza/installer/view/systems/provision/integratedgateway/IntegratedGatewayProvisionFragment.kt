/*
 * Shows a screen that provisions devices for an integrated gateway system and reports progress and
 * the final result. The view model owns the work: this fragment passes it the system, starts the
 * fetch-and-provision call, and redraws from two flows, one with the overall provisioning state
 * and one with the per-device status list. On success, it asks SystemStatusUtils whether a next
 * screen exists and, if so, turns on a guided-workflow flag. When the screen is popped, that flag
 * is passed to the navigation listener after a delay.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentIntegratedGatewayProvisionBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.collectFlow
import com.dalvaza.installer.utils.extensions.getCompatColor
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.utils.logging.Logger
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionAdapter
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.ProvisioningState
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import dagger.hilt.android.AndroidEntryPoint
import java.util.Timer
import javax.inject.Inject
import kotlin.concurrent.schedule
import timber.log.Timber

@AndroidEntryPoint
class IntegratedGatewayProvisionFragment : Hilt_IntegratedGatewayProvisionFragment() {
    @Inject
    lateinit var logger: Logger

    private var fragmentNavigationListener: FragmentNavigationListener? = null
    /**
     * Read on the Timer thread in popCurrentScreen, so the value sent to the listener is whatever
     * was last set here before the delay ran out.
     */
    private var enableGuidedWorkFlow = false
    private lateinit var system: EnSystem
    private lateinit var binding: FragmentIntegratedGatewayProvisionBinding
    private val viewModel: IntegratedGatewayProvisionViewModel by viewModels()
    /**
     * The list the adapter is built with; the list flow refills it in place instead of replacing
     * it.
     */
    private val provisionStatus = ArrayList<ProvisionStatus>()
    private val envoyProvisionAdapter by lazy {
        EnvoyProvisionAdapter(provisionStatus) {
            // No-op
        }
    }

    companion object {

        /**
         * The caller must use this factory, because onViewCreated reads the lateinit system, and a
         * fragment made any other way throws UninitializedPropertyAccessException there.
         */
        fun newInstance(
            system: EnSystem,
            fragmentNavigationListener: FragmentNavigationListener?
        ): IntegratedGatewayProvisionFragment {
            return IntegratedGatewayProvisionFragment().apply {
                this.system = system
                this.fragmentNavigationListener = fragmentNavigationListener
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIntegratedGatewayProvisionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        updateToolbar(binding)
        initUi(binding)

        // Observers and collectors are attached before the view model gets the system and starts
        // fetching, so the first emissions reach a bound view.
        observeLiveData()
        collectFlow()
        viewModel.updateSystemData(system)
        viewModel.fetchEnvoyInfoAndStartProvisioning()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun collectFlow() {
        viewLifecycleOwner.collectFlow(viewModel.provisioningStateFlow) { it: ProvisioningState ->
            logger.provisionLog("provisioningState: ${it}")
            // Each of the four states sets the back icon, the status text and the action button
            // together, so a state change always leaves all three consistent.
            when (it) {
                ProvisioningState.NotStarted -> showNotStartedUi(binding)
                ProvisioningState.InProgress -> showInProgressUi(binding)
                ProvisioningState.Success -> showSuccessUi(binding)
                ProvisioningState.Failed -> showFailedUi(binding)
            }
        }
        viewLifecycleOwner.collectFlow(viewModel.provisionListStateFlow) {
            // Clearing first makes each emission a full replacement, so devices missing from a new
            // list leave the screen; the shimmer is hidden on the first list that arrives, even an
            // empty one.
            provisionStatus.clear()
            provisionStatus.addAll(it)
            envoyProvisionAdapter.notifyDataSetChanged()
            binding.shimmerLoading.shimmerRoot.visibility = View.GONE
        }
    }

    /**
     * Returns true only when SystemStatusUtils finds a screen after DEVICE_PROVISIONING. An
     * unknown AP-mode connection (null LiveData value) counts as not connected.
     */
    private fun getNextAvailableScreen(): Boolean {
        return SystemStatusUtils.getNextAvailableScreen(
            context = context,
            system,
            ScreenTypes.DEVICE_PROVISIONING,
            isApModeConnected = viewModel.isPhoneEnvoyConnected().value ?: false,
            physicalEnvoy = viewModel.envoyInfo?.value
        ).let {
            Timber.i("Provisioning guided flow $it")
            if (it != null) {
                true
            } else {
                false
            }
        }
    }

    private fun initUi(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.shimmerLoading.shimmerRoot.visibility = View.VISIBLE
        binding.rvProvisionStatus.adapter = envoyProvisionAdapter
        binding.rvProvisionStatus.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Logs whether the flag changes before overwriting it. The button text is changed only when
     * enabling; passing false leaves the text as it was.
     */
    private fun setGuidedWorkFlow(
        binding: FragmentIntegratedGatewayProvisionBinding,
        enableGuidedWorkFlow: Boolean
    ) {
        val status = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"

        if (this.enableGuidedWorkFlow != enableGuidedWorkFlow)
            Timber.i("#statechange #enableGuidedWorkFlow turned: $status")
        else
            Timber.i("#enableGuidedWorkFlow No change in state. It is currently : $status")
        this.enableGuidedWorkFlow = enableGuidedWorkFlow
        if (enableGuidedWorkFlow)
            binding.btnProvisionAction.text = getString(R.string._continue)
    }

    private fun showFailedUi(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.toolbar.showBackIcon()
        binding.tvFinalProvisionStatus.isVisible = true
        binding.tvFinalProvisionStatus.setTextColor(requireContext().getCompatColor(R.color.red))
        binding.tvFinalProvisionStatus.text = getString(R.string.provisioning_is_incomplete)
        binding.btnProvisionAction.isVisible = true
        binding.btnProvisionAction.text = getString(R.string.provision_devies)
        // Each call replaces the click listener, so tapping after a failure restarts provisioning
        // through the view model instead of leaving the screen.
        binding.btnProvisionAction.setOnClickListener {
            viewModel.setupAndStartProvisioning()
        }
    }

    private fun showInProgressUi(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.toolbar.hideBackIcon()
        binding.tvFinalProvisionStatus.isVisible = false
        binding.btnProvisionAction.isVisible = false
    }

    private fun showNotStartedUi(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.toolbar.showBackIcon()
        binding.tvFinalProvisionStatus.isVisible = false
        binding.btnProvisionAction.isVisible = false
    }

    /**
     * Order matters here: the text is set to done first, then updateGuidedWorkFlow may overwrite
     * it. For example, if a next screen exists, the button reads continue and the flag is true; if
     * none exists, the button keeps reading done and the flag is false. In both cases, tapping
     * pops the screen.
     */
    private fun showSuccessUi(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.toolbar.showBackIcon()
        binding.tvFinalProvisionStatus.isVisible = true
        binding.tvFinalProvisionStatus.setTextColor(requireContext().getCompatColor(R.color.green))
        binding.tvFinalProvisionStatus.text = getString(R.string.provisioning_is_complete)
        binding.btnProvisionAction.isVisible = true
        binding.btnProvisionAction.text = getString(R.string.done)
        updateGuidedWorkFlow(binding, true)
        binding.btnProvisionAction.setOnClickListener {
            popCurrentScreen()
        }
    }

    /**
     * The guided workflow is enabled only when both inputs hold. The success path always passes
     * true, so the next-screen lookup decides.
     */
    private fun updateGuidedWorkFlow(
        binding: FragmentIntegratedGatewayProvisionBinding,
        areDevicesProvisioned: Boolean
    ) {
        setGuidedWorkFlow(binding, areDevicesProvisioned && getNextAvailableScreen())
    }

    private fun updateToolbar(binding: FragmentIntegratedGatewayProvisionBinding) {
        binding.toolbar.apply {
            addHeaderTitles(getString(R.string.provision_devices))
            showBackIcon()
            // The flag is cleared before popping, so a toolbar back press never reports the guided
            // workflow as enabled, even after a success.
            setNavigationOnClickListener {
                setGuidedWorkFlow(binding, false)
                popCurrentScreen()
            }
        }
    }

    /**
     * While provisioning runs, this returns false without calling the superclass; at other times
     * the superclass decides.
     */
    override fun onBackPressed(): Boolean {
        if (viewModel.isProvisioningInProgress()) {
            return false
        }
        return super.onBackPressed()
    }

    /**
     * Pops the active tab's child back stack immediately, then tells the navigation listener after
     * a delay. Both the pop count and the flag value are fixed at that point.
     */
    fun popCurrentScreen() {
        val mainActivity = activity as? MainActivity
        mainActivity?.activeTab?.fragment?.let {
            it.childFragmentManager.popBackStackImmediate()
            // A second pop runs only when the screen left on top after the first pop is
            // SelroBexFragment, so the user is not returned to the connectivity step.
            if (it.activeFragment is SelroBexFragment) {
                it.childFragmentManager.popBackStackImmediate()
            }
        }
        // The callback runs on the Timer's own thread after Constants.TimeConstants.HALF_SECOND,
        // and it reports the enableGuidedWorkFlow value from that moment.
        Timer("DelayedTrigger", false).schedule(Constants.TimeConstants.HALF_SECOND) {
            fragmentNavigationListener?.fragmentBackbuttonClicked(
                this@IntegratedGatewayProvisionFragment,
                enableGuidedWorkFlow = enableGuidedWorkFlow,
                rerouteToSettings = false
            )
        }
    }

    private fun observeLiveData() {
        viewModel.isPhoneEnvoyConnected()
            .observe(viewLifecycleOwner) {
                // A null connection value is drawn as disconnected.
                binding.connectionRibbonView.updateStatus(it == true)
            }
    }
}
