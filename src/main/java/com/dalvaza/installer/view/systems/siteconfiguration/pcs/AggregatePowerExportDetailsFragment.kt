/*
 * Shows the aggregate power export limit as a one-row list and offers an Edit action that opens
 * AggregatePowerExportFragment. onViewCreated gets the activity-scoped PcsDetailViewModel and
 * renders whatever settings newInstance supplied. onActivityCreated, which runs after it, then
 * observes the view model's LiveData and requests a fetch. Each settings emission replaces the
 * held settings and rebuilds the list and toolbar. Later fetches come on resume when the fragment
 * is on top and a system is known, and on every connectivity change.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnchargeOversubscriptionDetailsBinding
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber
import java.util.Locale

class AggregatePowerExportDetailsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so setUi and updateNavigationBar must only run after the view is
     * inflated.
     */
    private lateinit var binding: FragmentEnchargeOversubscriptionDetailsBinding
    /**
     * Scoped to the activity through ViewModelProvider, so fragments of the same activity share
     * it; set in onViewCreated before any observer or fetch uses it.
     */
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Null until supplied by newInstance or the observer; setUi then shows "0".
     */
    private var aggregatePelSettingData: AggregatePelSettingsData? = null
    private var system: EnSystem? = null
    private var mpuItems: ArrayList<Pair<String, String>> = ArrayList()

    companion object {
        fun newInstance(
            aggregatePelSettingData: AggregatePelSettingsData?,
            system: EnSystem?
        ): AggregatePowerExportDetailsFragment {
            val fragment = AggregatePowerExportDetailsFragment()
            // The settings are held in a plain field, so they are lost if the fragment is
            // recreated by the system; the observer below then repopulates them. The system is
            // also kept in the arguments and read back in onViewCreated.
            fragment.aggregatePelSettingData = aggregatePelSettingData
            fragment.system = system
            // The "SYSTEM" key must match the one read back in onViewCreated.
            fragment.arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            return fragment
        }
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        // Fetch only once a system is known; results arrive through the aggregatePelSettings
        // observer.
        system?.let {
            pcsDetailViewModel.fetchEnvoyData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tying observers to viewLifecycleOwner stops them once the view is destroyed, so they
        // never touch a binding from an old view.
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, {
            binding.connectionRibbonView.updateStatus(it)
        })
        // Redrawing the toolbar here matters because the Edit action reads the latest settings.
        pcsDetailViewModel.aggregatePelSettings.observe(viewLifecycleOwner, { aggregatePelSettingsData ->
            this.aggregatePelSettingData = aggregatePelSettingsData
            Timber.i("PCS Improvements: aggregatePelSettings $aggregatePelSettingsData")
            setUi()
            updateNavigationBar()
        })

        // Unlike handleVisibilityChange, this fetch does not require a system.
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Refetches whether the connection was gained or lost; the tag is ignored.
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnchargeOversubscriptionDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (isFragmentOnTop()) handleVisibilityChange()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recovers the system from the arguments when the field was lost on recreation.
        if (system == null) system = arguments?.getParcelable("SYSTEM")
        pcsDetailViewModel = requireActivity().run {
            ViewModelProvider(this)[PcsDetailViewModel::class.java]
        }
        updateNavigationBar()
        setUi()
    }

    fun setUi() {
        // A fresh list on each call keeps rows from piling up across repeated emissions.
        mpuItems = ArrayList()

        mpuItems.add(
            Pair(
                getString(R.string.aggreagte_power_export_limit_in_va),
                aggregatePelSettingData?.pelSettings?.pelLimit?.toString() ?: "0"
            )
        )

        binding.rvMpuDetails.layoutManager = LinearLayoutManager(context)
        // A new adapter replaces the previous one each time instead of updating it.
        binding.rvMpuDetails.adapter = MpuDetailsAdapter(mpuItems)
    }

    /**
     * Method to update the toolbar
     */
    fun updateNavigationBar() {
        binding.tbMpuDetails.addHeaderTitles(getString(R.string.aggreagte_power_export_limit))
        binding.tbMpuDetails.setNavigationIcon(R.drawable.ic_back)
        binding.tbMpuDetails.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        binding.tbMpuDetails.setTextOption1(
            getString(R.string.edit).uppercase(Locale.ROOT),
            {
                (activity as? MainActivity)?.addFragment(
                    AggregatePowerExportFragment.newInstance(aggregatePelSettingData, system),
                    true,
                    true,
                    MainActivity.Tab.HOME
                )
            })
    }
}
