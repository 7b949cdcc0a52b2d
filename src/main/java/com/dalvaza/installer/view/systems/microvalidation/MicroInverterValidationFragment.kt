/*
 * Shows the micro-inverter validation status for one system: a single summary row in a recycler, a
 * connection ribbon, and yellow-box text that changes with whether the phone is connected to the
 * envoy. DeviceAndArrayViewModel LiveData drives every redraw. Refreshes come from
 * pull-to-refresh, connectivity changes and a main-thread timer that is started in onResume and
 * cancelled in onPause. The fragment must be built through newInstance so that system is set,
 * because every fetch is skipped while system is null. The loading observer picks either a
 * blocking dialog or the pull-to-refresh spinner.
 */
package com.dalvaza.installer.view.systems.microvalidation

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMicroInverterValidationBinding
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayAdapter
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayViewModel
import timber.log.Timber

class MicroInverterValidationFragment : EnvoyBaseFragment() {


    companion object {
        /**
         * One minute between automatic refreshes. autoRefresh reposts itself with this delay, so
         * the fragment polls once per minute while it is resumed.
         */
        private const val REFRESH_TIME = DateUtils.MINUTE_IN_MILLIS
        fun newInstance(
            system: EnSystem?, isGuidedWorkFlowEnabled: Boolean,
            onMicroValidationEndCallBack: (Boolean) -> Unit
        ): MicroInverterValidationFragment {
            // The values are stored only in fields, not in an arguments bundle. An instance that
            // the framework recreates from the no-arg constructor starts with system null and the
            // no-op callback, so it fetches nothing.
            return MicroInverterValidationFragment().also {
                it.system = system
                it.isGuidedWorkFlowEnabled = isGuidedWorkFlowEnabled
                it.onMicroValidationEndCallBack = onMicroValidationEndCallBack

            }
        }
    }


    private lateinit var viewModel: DeviceAndArrayViewModel
    private val microInvertersList = ArrayList<DeviceInfo>()
    private lateinit var binding: FragmentMicroInverterValidationBinding
    private var system: EnSystem? = null
    private var isGuidedWorkFlowEnabled = false
    private var onMicroValidationEndCallBack: (Boolean) -> Unit = {}
    /**
     * Set to true by each timer tick and reset only in onResume. The loading observer reads it to
     * keep the dialog from appearing during background reloads.
     */
    private var isAutoRefreshing = false
    /**
     * Starts at -1. Once the phone is connected it becomes the matched envoy's envoyRefId, or 0 if
     * no envoy matches. The list screen receives this value.
     */
    private var envoyIndex = -1
    /**
     * Bound to the main looper, so autoRefreshRunnable, and the fetches it starts, run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoRefreshRunnable = Runnable { autoRefresh() }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMicroInverterValidationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[DeviceAndArrayViewModel::class.java]
        initUI()
        observeLiveData()
    }

    override fun onPause() {
        super.onPause()
        // Removing the pending runnable breaks the self-reposting chain. Without this, polling
        // would continue while the fragment is not visible.
        handler.removeCallbacks(autoRefreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        // The first tick comes one full minute after resume, not right away. The flag is cleared
        // so loads started before that tick show their loading feedback.
        handler.postDelayed(autoRefreshRunnable, REFRESH_TIME)
        isAutoRefreshing = false
    }

    /**
     * This function will do auto refresh of microInverter list
     **/
    private fun autoRefresh() {
        isAutoRefreshing = true
        fetchRequiredData()
        // Rescheduling after each fetch is what makes the refresh repeat. Each tick queues exactly
        // one next tick.
        handler.postDelayed(autoRefreshRunnable, REFRESH_TIME)
    }

    /**
     * This function will prepare MicroInverter UI
     **/
    private fun initUI() {
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateNavigationBar(getString(R.string.microinverter_validation))
        binding.btnBottom.setOnClickListener { activity?.onBackPressed() }
        binding.layoutPullToRefresh.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchRequiredData()
            }
        }

        binding.ListOfMicroinverters.setOnClickListener {
            system?.let {
                navigateToFragment(
                    MicroInverterValidationListFragment.newInstance(
                        it,
                        envoyIndex
                    )
                )
            }
        }

        binding.rvDeviceArray.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter holds the same list instance that updateUI clears and refills. Because of
        // that, notifyDataSetChanged is enough to show new data.
        binding.rvDeviceArray.adapter = DeviceAndArrayAdapter(microInvertersList, false, {}) {}
    }

    /**
     * This function will update the navigation bar
     **/
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.tbDetails.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * This function will move to the passed fragment
     **/
    private fun navigateToFragment(fragment: BaseFragment) {
        // Only MainActivity provides addFragment. On any other host, or a detached fragment,
        // navigation is just logged and skipped.
        val activity = activity as? MainActivity
        if (activity != null) {
            Timber.i("Moving to fragment ${fragment.javaClass.simpleName}")
            activity.addFragment(fragment, addToBackStack = true)
        } else {
            Timber.e("Could not move to fragment as parent activity is not attached/destroyed")
        }
    }

    /**
     * This function will observe all the LiveData
     **/
    private fun observeLiveData() {
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
            updatePullToRefresh(binding.layoutPullToRefresh)
            binding.connectionRibbonView.updateStatus(isConnected == true)
            if (isConnected == true) {
                // systemData may not be loaded yet, or may not contain the connected serial. In
                // either case envoyRefId falls back to 0.
                val envoy =
                    viewModel.systemData.value?.envoys?.firstOrNull { envoy -> envoy.serialNumber == SiteDataManager.getInstance().connectedEnvoySerial }
                envoyIndex = envoy?.envoyRefId ?: 0
                binding.yellowBoxMicroinverter.apply {
                    tvSubTitle.text = getString(R.string.microinverter_updated_every_5_mins)
                    tvSubTitleTwo.visibility = View.VISIBLE
                    tvSubTitleTwo.text =
                        Utility.getHtmlSpan(getString(R.string.please_confirm_yellow_box_msg))
                }
            } else {
                binding.yellowBoxMicroinverter.apply {
                    tvSubTitle.text =
                        Utility.getHtmlSpan(getString(R.string.microinverter_status_values_are_typically_updated_every_fifteen_mins))
                    tvSubTitleTwo.visibility = View.GONE
                }

            }
        }
        viewModel.microsForValidation.observe(viewLifecycleOwner) {
            updateUI(it)
        }
        // With pull-to-refresh disabled, a non-null message shows the dialog and null hides it.
        // During auto refresh, a non-null message is skipped but null still passes, so an open
        // dialog can still be dismissed.
        viewModel.loading.observe(viewLifecycleOwner) { loadingMessage ->
            if (binding.layoutPullToRefresh.isDisabled) {
                // Auto refresh runs silently without the loading dialog
                if (!(isAutoRefreshing && loadingMessage != null)) {
                    DialogUtils.showDialog(activity, loadingMessage != null, loadingMessage)
                }
            } else {
                // The spinner stays on while the message is non-empty. An empty string turns it
                // off just like null.
                binding.layoutPullToRefresh.setRefreshing(!loadingMessage.isNullOrEmpty())
            }
        }
        // The initial request is issued only after all observers are registered, so its results
        // reach the UI.
        system?.let {
            viewModel.getDeviceStatusList(it, isMicroValidation = true)
        }
    }

    private fun updateUI(deviceInfo: DeviceInfo?) {
        deviceInfo?.let {
            // The list always holds at most one entry. A null result leaves the previous row in
            // place.
            microInvertersList.clear()
            microInvertersList.add(deviceInfo)
            (binding.rvDeviceArray.adapter as? DeviceAndArrayAdapter)?.notifyDataSetChanged()
        }

    }


    /**
     * Refetches on every change, whether the network was gained or lost.
     */
    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        fetchRequiredData()
    }

    /**
     * Both requests depend on system and are skipped when it is null. Pull-to-refresh, the timer
     * and connectivity changes all use this method.
     */
    fun fetchRequiredData() {
        system?.let {
            viewModel.fetchEnvoyInfo()
            viewModel.getDeviceStatusList(it, isMicroValidation = true)
        }
    }
}
