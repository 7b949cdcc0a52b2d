/*
 * Shows and toggles the export-limiting setting for a PCS system, as main panel compatibility or
 * as PV oversubscription. The fragment is built through newInstance with the setting data and
 * system; onViewCreated picks the mode and draws the screen, and onActivityCreated wires the
 * switch and view model observers and asks for fresh data. handlePcsSettingUpdate takes new data
 * and redraws the list, switch and toolbar. Flipping the switch sends a payload for the current
 * mode, copying every other field from the last data held.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import app.listeners2.MainPanelCompatibilityDetailsObserver

class MainPanelCompatibilityDetailsFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set by newInstance and replaced by handlePcsSettingUpdate; every payload sent on a toggle
     * copies its fields from here.
     */
    private var pcsSettingData: PcsSettingData? = null
    private var system: EnSystem? = null
    private var mpuItems: ArrayList<Pair<String, String>>? = null
    /**
     * Chosen once in onViewCreated; it decides which data block drives the switch, which payload a
     * toggle sends and which factor the computed limit uses.
     */
    private var isPVOversubscription = false

    private lateinit var pcsDetailViewModel: PcsDetailViewModel

    /**
     * Uses requireView, so it may only run while the view exists; it redraws the list and switch,
     * then the toolbar.
     */
    fun handlePcsSettingUpdate(pcsData: PcsSettingData?) {
        Timber.i("Update MPU Data")
        Timber.i("Main Panel Comp %s",  pcsData?.mainPanelCompatibility?.enabled)
        Timber.i("PCS Improvements: Data received as $pcsSettingData")
        pcsSettingData = pcsData
        setUi()
        updateNavigationBar()
    }

    private fun sendPcsData(mainPanelData: MainPanelAvoidanceData) {

        Timber.i("PCS Improvements: sending mainPanelAvoidanceData  $mainPanelData")
        pcsDetailViewModel.sendMainPanelCompatible(mainPanelData, system?.systemId)
    }
    private fun sendPvOversubscriptionData(pvOversubscriptionData: PcsSettingData.PvOversubscription) {

        Timber.i("PCS Improvements: sending pvOversubscriptionData $pvOversubscriptionData")
        pcsDetailViewModel.sendPvOversubscriptionCompatible(pvOversubscriptionData, system?.systemId)
    }

    /**
     * Refetches whether the connection was gained or lost.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }

    fun onConnectionStatusChanged(isConnected: Boolean) {
        val connectionRibbonView: ConnectionRibbonView = requireView().findViewById<ConnectionRibbonView?>(R.id.connectionRibbonView)
        connectionRibbonView.updateStatus(isConnected)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_panel_compatibility_details, container, false)
    }


    /**
     * Runs after onViewCreated, so pcsDetailViewModel is already set when the observers are
     * registered here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("MainPanelCompatibilityDetailsFragment", "Main Panel Compatibility Details Screen loaded")

        // The listener is set before any fetch result arrives, and switchSetting detaches it while
        // it applies fetched state.
        requireView().findViewById<SwitchCompat>(R.id.switchSetting).setOnCheckedChangeListener(this)
        pcsDetailViewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner, MainPanelCompatibilityDetailsObserver(this, 0))
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner, MainPanelCompatibilityDetailsObserver(this, 1))
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity that request the same class.
        pcsDetailViewModel =
            ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        // Oversubscription mode applies only when the system is known to have no Solrovo and does
        // have IQ8 PVs. A null system leaves the main panel compatibility path in use.
        isPVOversubscription = (system?.isSystemHasSolrovo() == false &&  system?.hasIQ8Pvs(context) == true)
        Timber.i("PCS Improvements: MPU isPVOversubscription  $isPVOversubscription")

        updateNavigationBar()
        setUi()
    }

    /**
     * Both branches build the same payload apart from the enabled flag, and the label changes at
     * once rather than waiting for the send.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Timber.i("PCS Improvements: Toggled switch $isChecked")
        if (isChecked) {
            requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.disable_export_limiting)
            if(isPVOversubscription){
                // Only the breaker size is carried from the held data; the second field is always
                // sent as null.
                sendPvOversubscriptionData(
                    PcsSettingData.PvOversubscription(
                        true,
                        null,
                        pcsSettingData?.pvOversubscription?.pvBreakerSize,
                        "pv_oversubscription"
                    ))
            }else{
                sendPcsData(
                    MainPanelAvoidanceData(
                        true,
                        pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster,
                        pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating,
                        pcsSettingData?.mainPanelCompatibility?.mainPanelDerBreaker,
                        pcsSettingData?.mainPanelCompatibility?.microinverterTypes,
                        "main_panel_compatibility",
                        pcsSettingData?.mainPanelCompatibility?.maxBackFeed,
                        pcsSettingData?.mainPanelCompatibility?.override)
                )
            }

        } else {
            requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.enable_export_limiting)
            if(isPVOversubscription){
                sendPvOversubscriptionData(
                    PcsSettingData.PvOversubscription(
                        false,
                        null,
                        pcsSettingData?.pvOversubscription?.pvBreakerSize,
                        "pv_oversubscription"
                    ))
            }else{
                sendPcsData(
                    MainPanelAvoidanceData(
                        false,
                        pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster,
                        pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating,
                        pcsSettingData?.mainPanelCompatibility?.mainPanelDerBreaker,
                        pcsSettingData?.mainPanelCompatibility?.microinverterTypes,
                        "main_panel_compatibility",
                        pcsSettingData?.mainPanelCompatibility?.maxBackFeed,
                        pcsSettingData?.mainPanelCompatibility?.override)
                )
            }
        }
    }

    /**
     * The Edit click reads pcsSettingData and system when tapped, so it opens the editor with the
     * latest data received.
     */
    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbMpuDetails).run {
            setHeaderAttributes(false)
            addHeaderTitles(getString(R.string.main_panel_upgrade_avoidance))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOne).text = getString(R.string.edit).uppercase(Locale.ROOT)
            findViewById<TextView>(R.id.tvOne).setOnClickListener {
                (activity as? MainActivity)?.addFragment(MainPanelCompatibilityFragment.newInstance(pcsSettingData, system), true, true, MainActivity.Tab.HOME)
            }
        }
    }

    /**
     * The list is rebuilt from scratch on each call. A known maxBackFeed gives a single row;
     * otherwise the limit is computed and shown with the two ratings, three rows in all.
     */
    private fun setUi() {
        mpuItems = ArrayList<Pair<String, String>>()
        Timber.i("PCS Improvements: MPU setting up UI with  ${pcsSettingData?.mainPanelCompatibility}")
        if(pcsSettingData?.mainPanelCompatibility?.maxBackFeed != null){
            mpuItems?.add(Pair(getString(R.string.pcs_controlled_export_current_limit), getString(R.string.pcs_panel_data, pcsSettingData?.mainPanelCompatibility?.maxBackFeed?.toString() ?: "0")))
        }else{
            // Missing ratings count as 0.0, so with none known the computed limit is 0 as well.
            val mainPanel = pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster ?: 0.0
            val serviceRating = pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating ?: 0.0

            // The formatted value is parsed back, so it must use '.' as decimal separator
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
            // CEILING rounds up at the second decimal, so a raw value of 12.341 shows as 12.35.
            df.roundingMode = RoundingMode.CEILING
            var exportLimitingCurrencyLimit: Number
            if(isPVOversubscription){
                try {
                    // Oversubscription uses 1.2 times busbar minus service rating: busbar 200 and
                    // service 200 give 240 - 200 = 40, shown as 40.0. Nothing clamps the result,
                    // so a service rating above 1.2 times busbar gives a negative limit.
                    exportLimitingCurrencyLimit = (df.format( 1.2 * mainPanel - serviceRating).toFloat())
                } catch (e: NumberFormatException){
                    // Stored as an Int here, so the row shows "0" rather than "0.0".
                    exportLimitingCurrencyLimit = 0
                    Timber.i("Unable to convert PCS setUi")
                }
            }else{
                try {
                    // The same difference scaled by 0.8: busbar 200 and service 200 give (240 -
                    // 200) * 0.8 = 32, shown as 32.0.
                    exportLimitingCurrencyLimit = (df.format((1.2 * mainPanel - serviceRating) * 0.8).toFloat())
                } catch (e: NumberFormatException){
                    exportLimitingCurrencyLimit = 0
                    Timber.i("Unable to convert PCS setUi")
                }
            }
            // A Float prints with a trailing ".0" for whole values, so 32 shows as "32.0".
            mpuItems?.add(Pair(getString(R.string.pcs_controlled_export_current_limit), getString(R.string.pcs_panel_data, exportLimitingCurrencyLimit.toString())))
            mpuItems?.add(
                Pair(
                    getString(R.string.main_panel_busbar_rating),
                    getString(R.string.pcs_panel_data, mainPanel.toString())
                )
            )
            mpuItems?.add(Pair(
                getString(R.string.main_service_busbar_rating),
                getString(R.string.pcs_panel_data, serviceRating.toString())))
        }

        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).run {
            layoutManager = LinearLayoutManager(this@MainPanelCompatibilityDetailsFragment.context)
            adapter = MpuDetailsAdapter(mpuItems)
        }
        setToggleButton()
    }

    /**
     * The label and switch follow the enabled flag of the active mode only; a null block reads as
     * disabled.
     */
    private fun setToggleButton() {
        if(isPVOversubscription){
            if (pcsSettingData?.pvOversubscription?.enabled == true) {
                requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.disable_export_limiting)
                switchSetting(true)
            } else {
                requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.enable_export_limiting)
                switchSetting(false)
            }
        }else{
            if (pcsSettingData?.mainPanelCompatibility?.enabled == true) {
                requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.disable_export_limiting)
                switchSetting(true)
            } else {
                requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.enable_export_limiting)
                switchSetting(false)
            }
        }

    }

    // The listener is detached so that setting the state does not send a change
    private fun switchSetting(enable: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchSetting).run {
            setOnCheckedChangeListener(null)
            isChecked = enable
            setOnCheckedChangeListener(this@MainPanelCompatibilityDetailsFragment)
        }
    }

    companion object{
        /**
         * The data and system are plain fields, not arguments in a Bundle, so they are present
         * only on an instance built through this method.
         */
        fun newInstance(pcsSettingData: PcsSettingData?, system: EnSystem?): MainPanelCompatibilityDetailsFragment{
            val fragment = MainPanelCompatibilityDetailsFragment()
            fragment.pcsSettingData = pcsSettingData
            fragment.system = system
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // A refetch happens on resume only while this fragment is the top one.
        if (isFragmentOnTop()) {
            handleVisibilityChange()
        }
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("MainPanelCompatibilityDetailsFragment doWhenVisible called")
        // Unlike onActivityCreated, this refetch is skipped when no system was given.
        if(system != null){
            pcsDetailViewModel.fetchEnvoyData()
        }

    }
}
