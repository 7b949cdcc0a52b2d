/*
 * Shows PV oversubscription details as a list of label/value rows, with a toolbar whose edit
 * action depends on settings. onViewCreated takes the activity-scoped PcsDetailViewModel, so other
 * fragments of the same activity share it. It then builds the toolbar and the list from whatever
 * pcsSettingData the caller set. onActivityCreated observes the view model: each pcsSetting
 * emission replaces pcsSettingData and rebuilds both the list and the toolbar, while the envoy
 * connection flag drives the status ribbon. Envoy data is fetched again on connectivity changes
 * and when the page becomes visible.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.view.adapter.MpuDetailsAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import java.util.Locale
import timber.log.Timber

/**
 * This fragment is responsible for displaying the PV oversubscription details
 * (microinverter counts and PV breaker size).
 * Expects [system] and [pcsSettingData] to be set by the caller.
 */
class PVOversubscriptionDetailFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException, which is why setUserVisibleHint checks isInitialized
     * first.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Rows for MpuDetailsAdapter as (label, value) pairs, rebuilt from scratch on every setUi
     * call.
     */
    var mpuItems: ArrayList<Pair<String, String>>? = null
    /**
     * Used here only to check for envoys and non-null, and handed on to the edit screen by
     * ToolbarClickListener.
     */
    var system: EnSystem? = null
    var pcsSettingData: PcsSettingData? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(
            PVOversubscriptionDetailFragment::class.java.simpleName,
            "PV oversubscription Compatibility Details Screen loaded"
        )

        // The fragment lifecycle runs onViewCreated before onActivityCreated, so the lateinit view
        // model is already assigned when these observers are registered.
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isEnvoyConnected ->
            val label: AppCompatTextView = requireView().findViewById(R.id.tvRibbonView)
            // The ribbon is visible only when the system has at least one envoy; a null system or
            // a null envoy list counts as none and hides it.
            label.visibility =
                if (system?.envoys?.isNotEmpty() == true) {
                    updateEnvoyStatusRibbon(
                        requireView().findViewById(R.id.tvRibbonView),
                        isEnvoyConnected == true
                    )
                    View.VISIBLE
                } else View.GONE
            // The ribbon is updated again with the raw flag after its visibility is set, whether
            // or not it is shown.
            updateEnvoyStatusRibbon(
                requireView().findViewById(R.id.tvRibbonView),
                isEnvoyConnected
            )
        }

        // Each emission replaces the caller-supplied settings, so the list and the edit button
        // follow the latest view model value.
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner) {
            Timber.i("Update MPU Data")
            Timber.i("Main Panel Comp %s", it.mainPanelCompatibility.enabled)
            pcsSettingData = it
            setUi()
            updateNavigationBar()
        }

        // Starts the fetch whose results arrive through the two observers above.
        pcsDetailViewModel?.fetchEnvoyData()

    }

    override fun onConnectivityChange(isConnected: Boolean) {
        pcsDetailViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pv_oversubscription_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this@PVOversubscriptionDetailFragment.pcsDetailViewModel =
            ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        updateNavigationBar()
        // Runs with the caller's pcsSettingData so the list is filled before the view model emits.
        setUi()
    }

    fun setUi() {
        mpuItems = arrayListOf()
        // Only types whose count converts to an integer above zero become rows; for example, a
        // count of 3 gives the formatted label for that type key paired with "3", and zero counts
        // are skipped.
        pcsSettingData?.pvOversubscription?.microinverterTypes?.forEach { types ->
            if (types.value.toInt() > 0) {
                mpuItems?.add(
                    Pair(
                        getString(R.string.number_of_microinverter, types.key),
                        types.value.toInt().toString()
                    )
                )
            }
        }

        // The breaker size row is always appended last, even with no settings, in which case "0"
        // goes through the pcs_panel_data format.
        mpuItems?.add(
            Pair(
                getString(R.string.pv_breaker_size),
                getString(
                    R.string.pcs_panel_data,
                    pcsSettingData?.pvOversubscription?.pvBreakerSize?.toString()
                        ?: "0"
                )
            )
        )


        // A new adapter over the freshly built list is set on each call rather than the old one
        // being updated.
        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).adapter =
            MpuDetailsAdapter(mpuItems)
    }

    /**
     * The fetch happens only once a system is set and onViewCreated has assigned the lateinit
     * view model.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (system != null && ::pcsDetailViewModel.isInitialized)
            pcsDetailViewModel?.fetchEnvoyData()
    }

    fun updateNavigationBar() {
        val navbar: EnToolbar = requireView().findViewById(R.id.tbMpuDetails)
        navbar.addHeaderTitles(
            getString(R.string.pv_oversubscription)
        )
        navbar.setNavigationIcon(R.drawable.ic_back)
        // The listener is given this fragment so BACK can reach its activity and EDIT can read its
        // settings and system.
        navbar.setNavigationOnClickListener(ToolbarClickListener(ToolbarClickListener.BACK, this))

        // Edit shows only when oversubscription is explicitly disabled or the developer disablePcs
        // preference is on; a null setting does not equal false, so it hides the button unless the
        // preference is set.
        if (pcsSettingData?.pvOversubscription?.enabled == false ||
            DevPreferencesManager.getInstance(navbar.context)?.disablePcs == true
        ) {
            navbar.findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            navbar.findViewById<TextView>(R.id.tvOne).text =
                getString(R.string.edit).uppercase(Locale.ROOT)
            navbar.findViewById<TextView>(R.id.tvOne)
                .setOnClickListener(ToolbarClickListener(ToolbarClickListener.EDIT, this))
        } else {
            navbar.findViewById<TextView>(R.id.tvOne).visibility = View.GONE
        }
    }

}
