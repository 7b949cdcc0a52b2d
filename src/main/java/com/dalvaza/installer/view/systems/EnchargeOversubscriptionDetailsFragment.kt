/*
 * Shows the Encharge oversubscription details: a toolbar with back navigation and a conditional
 * edit action, plus a one-row list with the breaker size. The view model is taken from the
 * activity scope in onViewCreated, and onActivityCreated then observes it. Each pcsSetting
 * emission stores the data and then rebuilds the list and the toolbar. Envoy data is fetched when
 * the activity is created, when connectivity changes and when the page becomes visible, and the
 * envoy connection status drives the ribbon. The edit action passes the stored setting data and
 * system on through the click handler.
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
 * Class refers to the Encharge oversubscription detail fragment
 * */
internal class EnchargeOversubscriptionDetailsFragment : BaseFragment() {

    // PCS ViewModel
    lateinit var pcsDetailViewModel: PcsDetailViewModel

    // EnSystem data
    var system: EnSystem? = null

    // PCS setting data
    var pcsSettingData: PcsSettingData? = null

    //MPU Details Data
    var mpuItems: ArrayList<Pair<String?, String?>>? = null

    /**
     * Runs after onViewCreated, so the lateinit view model is already set when the observers are
     * attached here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Track the Encharge oversubscription screen
        Timber.i(
            EnchargeOversubscriptionDetailsFragment::class.java.simpleName,
            "Encharge Oversubscription Compatibility Details Screen loaded"
        )

        // Observing envoy connection status
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
            run {
                val tvRibbonView = requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView)
                // The ribbon shows only when the system has at least one envoy; a null system or
                // envoy list counts as zero and hides it.
                tvRibbonView.visibility =
                    if ((system?.envoys?.size ?: 0) > 0) {
                        updateEnvoyStatusRibbon(
                            requireView().findViewById(R.id.tvRibbonView),
                            it == true
                        )
                        View.VISIBLE
                    } else View.GONE
                updateEnvoyStatusRibbon(
                    requireView().findViewById(R.id.tvRibbonView),
                    it
                )
            }
        }

        // Getting pcs setting data
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner) { pcsData ->
            Timber.i("Update MPU Data")
            Timber.i("Main Panel Comp %s", pcsData.mainPanelCompatibility.enabled)
            // Stored before setUi and updateNavigationBar because both read this field.
            pcsSettingData = pcsData
            setUi()
            updateNavigationBar()
        }

        // Fetching envoy data
        pcsDetailViewModel?.let {
            system?.envoys
            it.fetchEnvoyData()
        }

        pcsDetailViewModel?.let {
            system?.envoys
        }
    }

    /**
     * Refetches envoy data on any connectivity change, whether the connection was gained or lost.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        pcsDetailViewModel?.let {
            system?.envoys
            it.fetchEnvoyData()
        }
        pcsDetailViewModel?.let {
            system?.envoys
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_encharge_oversubscription_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Configuring PCSDetailsViewModel
        pcsDetailViewModel =
            ViewModelProvider(requireActivity())[PcsDetailViewModel::class.java]

        // Updating navigation bar
        updateNavigationBar()

        // The first draw uses whatever pcsSettingData was set beforehand; if none was set, the
        // breaker size shows as 0 until pcsSetting emits.
        setUi()
    }

    fun setUi(){
        // A new list is built on each call, so repeated emissions replace the single row instead
        // of appending to it.
        mpuItems = ArrayList()
        mpuItems?.let {
            it.add(
                Pair(
                    getString(R.string.encharge_breaker_size),
                    getString(
                        R.string.pcs_panel_data,
                        pcsSettingData?.enchargeOversubscription?.enchargeBreakerSize?.toString()
                            ?: "0"
                    )
                )
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).layoutManager =
            LinearLayoutManager(context)
        // A new adapter is set each time, so the list is rebuilt from the fresh items.
        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).adapter =
            MpuDetailsAdapter(mpuItems)
    }

    /**
     * This can run before onViewCreated, so the fetch is skipped until the lateinit model has
     * been set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The fetch is also skipped while no system is assigned.
        if (system != null && this::pcsDetailViewModel.isInitialized) {
            pcsDetailViewModel?.let {
                system?.envoys
                it.fetchEnvoyData()
            }
        }
    }

    /**
     * Method updates the navigation bar of the fragment
     * */
    fun updateNavigationBar() {
        // Called from onViewCreated and from every pcsSetting emission, so the edit button follows
        // the latest data.
        with(requireView().findViewById<EnToolbar>(R.id.tbMpuDetails)) {
            addHeaderTitles(getString(R.string.encharge_oversubscription))
            setNavigationIcon(R.drawable.ic_back)
            // Kind 0 makes the handler press back on the activity.
            setNavigationOnClickListener(EnchargeOversubscriptionClickHandler(0, this@EnchargeOversubscriptionDetailsFragment))

            val tvOne = findViewById<TextView>(R.id.tvOne)
            // Null data or a null enabled flag count as enabled, and only an explicit false gives
            // false. Example: enabled = false gives false, so the edit button is shown.
            val isBatteryObteRenEnabled =
                pcsSettingData?.enchargeOversubscription?.enabled != false
            // The edit button shows when oversubscription is explicitly disabled or when the
            // developer preference disablePcs is true; otherwise it is hidden.
            if (!isBatteryObteRenEnabled || DevPreferencesManager.getInstance(context)?.disablePcs == true) {
                tvOne.visibility = View.VISIBLE
                // Locale.ROOT keeps the uppercasing independent of the device language's casing
                // rules, such as the Turkish dotted i.
                tvOne.text = getString(R.string.edit).uppercase(Locale.ROOT)
                with(findViewById<TextView>(R.id.tvOne)) {
                    setOnClickListener(EnchargeOversubscriptionClickHandler(1, this@EnchargeOversubscriptionDetailsFragment))
                }
            } else {
                tvOne.visibility = View.GONE
            }
        }
    }
}
