/*
 * Shows an envoy's cellular details: carrier, ICCID, IMEI, IMSI, and a signal bar indicator with
 * the raw reading. Once the view exists, it sets up the toolbar, renders placeholders, and
 * attaches three view model observers. Connection state drives a status ribbon, cellularInfo
 * re-renders the fields, and a non-null loading message shows a shared progress dialog while null
 * dismisses it. Data then comes from a repo fetch that runs at startup and again on every
 * connectivity change. When replaceEnvoySn is set, each fetch first places a single Envoy built
 * from it into the repo's replacement list.
 */
package com.dalvaza.installer.view.detail

import android.annotation.SuppressLint
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.repository.FetchEnvoyDataForCellular
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.NetworkSignalView
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.viewmodel.SelroBexViewModel
import java.util.LinkedList
import java.util.Locale

class CellularDetailFragment : EnvoyBaseFragment() {
    /**
     * Pushed into repo.systemData once in initViewModel, and only if it is already set by then;
     * its systemId also goes into the replacement Envoy.
     */
    var system: EnSystem? = null
    /**
     * Read again on every fetch, so setting it later still affects the next refetch.
     */
    var replaceEnvoySn: String? = null
    private var viewModel: SelroBexViewModel? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cellular_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbCellularDetail)
        toolbar.addHeaderTitles(toolbar.context.getString(R.string.cellular))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // With null, every value falls back to R.string.na and the indicator is hidden until the
        // cellularInfo observer supplies data.
        updateCelluarData(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the view model and its repo state last only as long as the
        // fragment.
        viewModel = ViewModelProvider(this)[SelroBexViewModel::class.java]
        viewModel?.let {
            // Observers are tied to viewLifecycleOwner, so requireView() inside them runs only
            // while the view exists.
            it.isPhoneEnvoyConnected.observe(viewLifecycleOwner, { connected ->
                val tvNetworkStatusRibbon =
                    requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                // A null connection value is treated as disconnected.
                updateEnvoyStatusRibbon(tvNetworkStatusRibbon, connected == true) })
            it.cellularInfo?.observe(viewLifecycleOwner, {
                updateCelluarData(it?.cellular)
            })
            it.loading?.observe(viewLifecycleOwner, {
                val activity = activity
                if (it != null) {
                    // The dialog lives in a static on Utility and is rebuilt only when none is
                    // showing, so successive messages just replace the text in the open dialog.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        if (activity != null) Utility.progresDialog = Dialog(activity)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (it != null) {
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                            it
                    }
                } else {
                    // The static reference is cleared in finally even when dismiss throws, so the
                    // next loading message starts with a fresh dialog.
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    }catch (e: IllegalArgumentException){

                    }finally {
                        Utility.progresDialog = null

                    }
                }
            })
            // Runs before fetchEnvoyCellularData so the repo holds the system when the fetch
            // starts.
            if(system != null){
                it.repo.systemData.value = system
            }
            fetchEnvoyCellularData()
        }

    }

    /**
     * Every connectivity change triggers a full refetch, which sets the loading message and
     * reopens the dialog.
     */
    override fun onConnectivityChange(connected: Boolean) {
            fetchEnvoyCellularData()
    }

    /**
     * Labels are rewritten on every call, and each value falls back to R.string.na on its own.
     * IMEI comes from modem.mei.
     */
    @SuppressLint("SetTextI18n")
    fun updateCelluarData(cellular: CellularResponse.Cellular?){
        view?.findViewById<View>(R.id.layoutCarrierName)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.carrier)
        }

        view?.findViewById<View>(R.id.layoutDetailIccId)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.iccid).uppercase(Locale.getDefault())
        }

        view?.findViewById<View>(R.id.layoutDetailImei)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.imei).uppercase(Locale.getDefault())

        }
        view?.findViewById<View>(R.id.layoutDetailImsi)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.imsi).uppercase(Locale.getDefault())

        }
        view?.findViewById<TextView>(R.id.tvStrength)?.text = getString(R.string.signal_strength)

        view?.findViewById<View>(R.id.layoutCarrierName)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text =
                cellular?.config?.carrier ?: getString(R.string.na)
        }

        view?.findViewById<View>(R.id.layoutDetailIccId)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text =
                cellular?.modem?.iccid ?: getString(R.string.na)
        }

        view?.findViewById<View>(R.id.layoutDetailImei)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text =
                cellular?.modem?.mei ?: getString(R.string.na)

        }
        view?.findViewById<View>(R.id.layoutDetailImsi)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text =
                cellular?.modem?.imsi ?: getString(R.string.na)

        }


        val rssi = cellular?.status?.rssi
        val maxRssi = cellular?.status?.maxRssi
        var strengthLevel: Int? = null
        // A negative reading, a missing max or a reading above max hides the indicator. A zero
        // max hides it too.
        if (rssi != null && maxRssi != null && rssi >= 0 && maxRssi > 0 && maxRssi >= rssi) {
            // Scale the reading to four bars, showing at least one
            val level = rssi * 4 / maxRssi
            strengthLevel = if (level < 1) 1 else level
        }

        // The view stays hidden whenever no level could be derived, such as when no data has
        // arrived yet.
        view?.findViewById<View>(R.id.cellularStateIndicatorView)?.visibility =
            if (strengthLevel == null) View.GONE else View.VISIBLE
        if(strengthLevel != null){
            view?.findViewById<NetworkSignalView>(R.id.cellularStateIndicatorView)?.setSignalLevel(strengthLevel)
            // The raw reading is shown in parentheses next to the bars, for example "(10)".
            view?.findViewById<TextView>(R.id.tvSignalStrength)?.text = "(${cellular?.status?.rssi ?: getString(R.string.na)})"
        }else{
            view?.findViewById<TextView>(R.id.tvSignalStrength)?.text = getString(R.string.na)
        }
    }

    fun fetchEnvoyCellularData() {
        // A local copy lets the mutable property be smart-cast to non-null.
        val replaceEnvoySn = this.replaceEnvoySn
        if (replaceEnvoySn != null) {
            val envoyList: LinkedList<Envoy> = LinkedList()
            // This replaces any earlier list with exactly one Envoy built from the serial and the
            // current system's id.
            envoyList.add(
                Envoy(
                    replaceEnvoySn,
                    0,
                    null,
                    null,
                    "800-00069-r01",
                    null,
                    null,
                    null,
                    null,
                    system?.systemId,
                    null,
                    false,
                    null,
                    false
                )
            )
            viewModel?.let {
                it.repo.listOfReplaceEnvoys = envoyList
            }

        }
        // Sets the loading message first so the observer shows the dialog during the fetch.
        viewModel?.let { vm ->
            vm.repo.let { repo ->
                val application = vm.getApplication<Application>()
                repo.setLoading(application.getString(R.string.loading_))
                // This method updates no view itself. Results reach the screen only through the
                // observers registered in initViewModel.
                repo.fetchEnvoyData(
                    application,
                    FetchEnvoyDataForCellular(repo,application),
                    false
                )
            }
        }
    }

    companion object{

    }
}
