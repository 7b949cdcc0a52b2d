/*
 * Shows one system's chargers in a vertical list and sends a tap either to a details screen or to
 * a web pairing flow. The system id and expected count come from arguments set by newInstance and
 * are read in onViewCreated. That method then sets up the UI, observers and result listeners, and
 * requests the first load from the view model. The view model's selreRoList switches between a
 * loading view and the list and fills the adapter. Two result keys trigger a reload that reuses
 * the stored expected count.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSelreRoListBinding
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoListViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class SelreRoListFragment : Hilt_SelreRoListFragment() {

    companion object {

        const val BUNDLE_KEY_EV_CHARGER_SYSTEM_ID = "BUNDLE_KEY_EV_CHARGER_SYSTEM_ID"
        const val BUNDLE_KEY_EV_CHARGER_EXPECTED_COUNT = "BUNDLE_KEY_EV_CHARGER_EXPECTED_COUNT"

        /**
         * Both values go into arguments under the companion keys, and onViewCreated reads them
         * back under those same keys.
         */
        fun newInstance(systemId: Long, expectedCount : Int) =
            SelreRoListFragment().apply {
                val bundle = Bundle()
                bundle.putLong(BUNDLE_KEY_EV_CHARGER_SYSTEM_ID, systemId)
                bundle.putInt(BUNDLE_KEY_EV_CHARGER_EXPECTED_COUNT, expectedCount)
                arguments = bundle
            }
    }

    private fun addFragmentResultListener() {
        // Registering on the parent's child fragment manager lets results set by sibling fragments
        // of the same parent reach this fragment. Tying the listener to viewLifecycleOwner removes
        // it when the view is destroyed.
        this.parentFragment?.childFragmentManager?.setFragmentResultListener(
            "IQ_EV_CHARGER_ADDED",
            viewLifecycleOwner
        ) { _, _ ->

            Timber.i("#IQSelreRo: Request to update Ev Charger data")

            // Reuses the systemId and expectedCount read in onViewCreated, so it fetches the same
            // system as the first load.
            viewModel.getUpdatedEvChargers(systemId, expectedCount)
        }

        this.parentFragment?.childFragmentManager?.setFragmentResultListener(
            "IQ_EV_CHARGER_CACHE_UPDATED",
            viewLifecycleOwner
        ) { _, _ ->

            Timber.i("#IQSelreRo: Request to update Ev Charger data from cache")

            // Unlike the added-charger key, this reload passes only the expected count and no
            // system id.
            viewModel.getEvChargersIncludingExpected(expectedCount)
        }
    }


    private lateinit var binding: FragmentSelreRoListBinding
    private lateinit var selreRoAdapter : SelreRoAdapter

    private val viewModel: SelreRoListViewModel by viewModels()
    /**
     * Stays 0 until onViewCreated reads the arguments.
     */
    private var systemId : Long = 0
    private var expectedCount = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentSelreRoListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getLong returns 0 for a missing key, so the fallback only matters when arguments is
        // null. For example, a fragment built without newInstance gets systemId 0 and
        // expectedCount 0.
        systemId = arguments?.getLong(BUNDLE_KEY_EV_CHARGER_SYSTEM_ID) ?: 0
        expectedCount = arguments?.getInt(BUNDLE_KEY_EV_CHARGER_EXPECTED_COUNT) ?: 0
        // This needs binding, so it must run after onCreateView has inflated it.
        updateNavigationBar(getString(R.string.iq_ev_charger))
        initUI()
        initObservers()
        addFragmentResultListener()
        viewModel.getUpdatedEvChargers(systemId, expectedCount)
    }

    private fun initUI() {

        // Paired chargers open their details; all others go through the web pairing flow.
        selreRoAdapter = SelreRoAdapter(emptyList(), {
            // A non-paired charger first passes the OS check and then the network check. Each
            // failure shows a toast and returns without opening anything. Only PAIRING_INCOMPLETE
            // passes the serial number to the web flow, and other states pass null.
            if(it.preCommissioningState != SelreRoPreCommissioningState.PAIRED) {

                if (!SelreRoUtils.isSupportedOS()){
                    Utility.showToast(context, getString(
                        R.string.iq_ev_charger_not_supported_below_os))
                    return@SelreRoAdapter
                }

                if (!NetworkUtility.isDeviceOnLine(context)) {
                    Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
                    return@SelreRoAdapter
                }

                (activity as? MainActivity)?.addFragment(SelreRoWebFragment.newInstance(systemId,
                                                                                         if(it.preCommissioningState == SelreRoPreCommissioningState.PAIRING_INCOMPLETE) it.serialNo else null),
                                                                                         true, true, MainActivity.Tab.HOME)
            } else {
                (activity as? MainActivity)?.addFragment(SelreRoDetailFragment.newInstance(it, systemId), true, true, MainActivity.Tab.HOME)
            }
        })

        binding.selreRoRecyclerView.run {

            // Vertical and not reversed, so items appear in adapter order from the top.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = selreRoAdapter
        }

    }


    private fun updateNavigationBar(title: String) {
        binding.tbDetails.run {

            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            // Back goes through the activity, so this fragment adds no back handling of its own.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    private fun initObservers() {
        // Loading hides the list and shows the progress views. Every other state shows the list
        // and replaces its data, so a result without data leaves an empty list.
        viewModel.selreRoList.observe(this) { resource ->
            when(resource) {
                is Resource.Loading -> {
                    binding.selreRoRecyclerView.visibility = View.GONE
                    binding.selreRoProgressBar.visibility = View.VISIBLE
                    binding.tvLoading.visibility = View.VISIBLE
                }
                else -> {

                    binding.selreRoRecyclerView.visibility = View.VISIBLE
                    binding.selreRoProgressBar.visibility = View.GONE
                    binding.tvLoading.visibility = View.GONE

                    // Null data becomes an empty list, so the adapter always gets a non-null list.
                    selreRoAdapter.updateData(resource.data ?: emptyList())

                }
            }
        }
    }

}
