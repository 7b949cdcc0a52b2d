/*
 * Shows a system's main panel export-limiting setting and lets the user switch it on or off or go
 * to the edit screen. The caller sets pcsSettingData and system. onViewCreated then gets the
 * activity-scoped PcsDetailViewModel, and onActivityCreated registers the switch listener and
 * LiveData observers. A switch change sends a request that copies the current values with a new
 * enabled flag. Each pcsSetting emission replaces pcsSettingData and rebuilds the rows, switch and
 * toolbar. Envoy connection updates drive the status ribbon.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.view.adapter.MpuDetailsAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import timber.log.Timber

class MainPanelCompatibilityDetailsFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Set by the caller before display and replaced by every pcsSetting emission; null until then,
     * which makes setUi fall back to zero ratings.
     */
    var pcsSettingData: PcsSettingData? = null
    var system: EnSystem? = null
    /**
     * Label and formatted value rows handed to MpuDetailsAdapter; setUi recreates the list on each
     * call.
     */
    var mpuItems: ArrayList<Pair<String,String>>? = null

    /**
     * Each visibility change re-requests envoy data, but only once a system has been set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        system?.let {
            it.envoys
            pcsDetailViewModel.fetchEnvoyData()
        }
    }

    /**
     * The code picks the action: 0 goes back and 1 opens the edit screen. Any other value throws.
     * The owner must be this fragment, because both branches cast it.
     */
    private class ToolbarClickListener(private val code: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (code) {

                0 -> {

                    (owner as MainPanelCompatibilityDetailsFragment).activity?.onBackPressed()
                }
                1 -> {
                    (owner as MainPanelCompatibilityDetailsFragment).activity?.let {
                        if (it is MainActivity) {
                            // The edit screen gets the same setting and system objects this screen
                            // holds.
                            val pcsSetting = owner.pcsSettingData
                            val system = owner.system
                            val f = MainPanelCompatibilityFragment()
                            f.let { a ->
                                a.pcsSettingData = pcsSetting
                                a.system = system
                            }
                            // The edit screen replaces this one on the HOME tab, with a back-stack
                            // tag.
                            it.addFragment(f, withBackStackTag = true, replace = true, tab = MainActivity.Tab.HOME)
                        }
                    }
                }
                else -> throw NullPointerException()
            }

        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(MainPanelCompatibilityDetailsFragment::class.java.simpleName, "Main Panel Compatibility Details Screen loaded")
        // The two branches differ only in the label text and the enabled flag. Every other request
        // field is copied from the current setting, so a toggle changes nothing else, and the
        // fields are null if no setting has loaded.
        requireView().findViewById<SwitchCompat>(R.id.switchSetting)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The label names the action the switch would perform next, so an enabled
                    // switch reads as disable.
                    requireView().findViewById<TextView>(R.id.tvSetting).text =
                        getString(R.string.disable_export_limiting)

                    val rating =  pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating
                    val rating2 =  pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster
                    val type =  pcsSettingData?.mainPanelCompatibility?.microinverterTypes
                    val override=  pcsSettingData?.mainPanelCompatibility?.override
                    val limit=  pcsSettingData?.mainPanelCompatibility?.controlledExportCurrentLimit

                    //set request data
                    val mpuData =
                        MainPanelAvoidanceData(
                            enabled =true,
                            mainLoadPanelBuster = rating2,
                            mainServiceBreakerRating = rating,
                            microinverterTypes = type,
                            type="main_panel_compatibility",
                            controlledExportCurrentLimit = limit,
                            override=override

                        )
                    // systemId is null if no system was set.
                    pcsDetailViewModel.sendMainPanelCompatible(mpuData, system?.systemId)

                } else {
                    requireView().findViewById<TextView>(R.id.tvSetting).text =
                        getString(R.string.enable_export_limiting)

                    val rating =  pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating
                    val rating2 =  pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster
                    val type =  pcsSettingData?.mainPanelCompatibility?.microinverterTypes
                    val override=  pcsSettingData?.mainPanelCompatibility?.override
                    val limit=  pcsSettingData?.mainPanelCompatibility?.controlledExportCurrentLimit

                    //set request data
                    val mpuData =
                        MainPanelAvoidanceData(
                            enabled =false,
                            mainLoadPanelBuster = rating2,
                            mainServiceBreakerRating = rating,
                            microinverterTypes = type,
                            type="main_panel_compatibility",
                            controlledExportCurrentLimit = limit,
                            override=override

                        )
                    pcsDetailViewModel.sendMainPanelCompatible(mpuData, system?.systemId)
                }
            }

        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, {
            // The ribbon is visible only when the system lists at least one envoy; for the call
            // inside that branch, a null connection value counts as disconnected.
            requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView).visibility = if (system?.envoys?.isNotEmpty() == true) {
                updateEnvoyStatusRibbon(requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView), it == true)
                View.VISIBLE
            } else View.GONE
            updateEnvoyStatusRibbon(requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView), it)
        })

        // Each new setting rebuilds the rows and switch state from the fresh values and re-applies
        // the toolbar.
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner, {
            Timber.i("Update MPU Data")
            Timber.i("Main Panel Comp %s",it.mainPanelCompatibility.enabled)
            pcsSettingData = it
            setUi()
            updateNavigationBar()

        })

        // Fetching after the observers are registered lets the envoy result reach the ribbon
        // observer.
        system?.envoys
        pcsDetailViewModel.fetchEnvoyData()
    }

    /**
     * Regaining or losing connectivity re-requests envoy data so the ribbon follows the new state.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        system?.envoys
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_main_panel_compatibility_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares the instance with any other fragment in
        // the same activity that asks for it the same way.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        updateNavigationBar()
        setUi()
    }

    fun setUi() {
        // A fresh list on each call keeps repeated setUi calls from adding duplicate rows.
        mpuItems = ArrayList()
        // A missing setting or limit becomes 0, which selects the derived-value branch below.
        val controlledExportCurrentLimit =  pcsSettingData?.mainPanelCompatibility?.controlledExportCurrentLimit?:0
        // A stored positive limit is shown as the only row. Otherwise the limit is derived from
        // the two ratings, which are shown as well.
        if(controlledExportCurrentLimit>0) {
            mpuItems!!.add(Pair(getString(R.string.pcs_controlled_export_current_limit),getString(R.string.pcs_panel_data,controlledExportCurrentLimit.toString())))
        }
        else{
            val rating =  pcsSettingData?.mainPanelCompatibility?.mainServiceBreakerRating?:0
            val rating2 =  pcsSettingData?.mainPanelCompatibility?.mainLoadPanelBuster?:0
            // the result is parsed back with toFloat, so the separator must not depend on the device locale
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            // CEILING rounds toward positive infinity at the second decimal, so 12.341 becomes
            // 12.35 and -12.349 becomes -12.34.
            df.roundingMode = RoundingMode.CEILING

            // Example: busbar 200 and breaker 200 give (240 - 200) * 0.8 = 32. A breaker above 1.2
            // times the busbar gives a negative result, such as busbar 100 and breaker 200 giving
            // -64.
            val controledData=(rating2*1.2 - rating) * 0.8
            val  format1 = df.format(controledData)
            // The format gives "32" for 32.0, but Float.toString adds a decimal, so the row shows
            // "32.0".
            val amp=format1.toFloat()
            mpuItems!!.add(Pair(getString(R.string.pcs_controlled_export_current_limit),getString(R.string.pcs_panel_data,amp.toString())))
            mpuItems!!.add(Pair(getString(R.string.main_panel_busbar_rating),getString(R.string.pcs_panel_data,rating2.toString())))
            mpuItems!!.add(Pair(getString(R.string.main_service_busbar_rating),getString(R.string.pcs_panel_data,rating.toString())))

        }
        // The layout manager and adapter are replaced on each call rather than the existing
        // adapter being updated.
        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvMpuDetails).adapter = MpuDetailsAdapter(mpuItems)

        // A missing setting or enabled flag is treated as off.
        val pcsEnabled =  pcsSettingData?.mainPanelCompatibility?.enabled
        if(pcsEnabled == true){
            requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.disable_export_limiting)
            requireView().findViewById<SwitchCompat>(R.id.switchSetting).isChecked=true
        }else{
            requireView().findViewById<TextView>(R.id.tvSetting).text = getString(R.string.enable_export_limiting)
            requireView().findViewById<SwitchCompat>(R.id.switchSetting).isChecked=false
        }
    }


    /**
     * Runs from onViewCreated and again on each setting emission, so it re-applies the title, icon
     * and both click listeners each time.
     */
    fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbMpuDetails).let {
            it.addHeaderTitles(getString(R.string.pcs_export_limiting))
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener(ToolbarClickListener(0, this@MainPanelCompatibilityDetailsFragment))
            it.findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            // Locale.ROOT keeps locale-specific casing rules, such as Turkish dotted i, out of the
            // uppercase label.
            it.findViewById<TextView>(R.id.tvOne).text = getString(R.string.edit).uppercase(Locale.ROOT)
            it.findViewById<TextView>(R.id.tvOne).setOnClickListener(ToolbarClickListener(1, this@MainPanelCompatibilityDetailsFragment))

        }
}
}
