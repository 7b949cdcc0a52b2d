/*
 * Shows an Envoy's cellular details (carrier, ICCID, IMEI, IMSI and signal strength) for a system.
 * newInstance stores the system and an optional replacement serial. onViewCreated obtains
 * SelroBexViewModel, observes its connection, cellularInfo and loading LiveData, and then requests
 * a fetch. Each cellularInfo response rewrites every label and value. Any connectivity change
 * triggers a new fetch. Fetches go through the nullable viewModel, so a request made before
 * onViewCreated assigns it does nothing.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.NetworkSignalView
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import java.util.LinkedList

class CellularDetailFragment : EnvoyBaseFragment() {

    /**
     * Set by newInstance. When it is null, updateSystemData is skipped and the replacement Envoy
     * gets a null systemId.
     */
    private var system: EnSystem? = null
    /**
     * When non-null, this serial is registered as a replacement Envoy before each fetch.
     */
    private var replaceEnvoySn: String? = null

    /**
     * Assigned in onViewCreated; until then every viewModel?. call is skipped.
     */
    private var viewModel: SelroBexViewModel? = null

    companion object {

        /**
         * Both arguments may be null; leaving replaceEnvoySn out means no replacement Envoy is
         * registered.
         */
        fun newInstance(system: EnSystem?, replaceEnvoySn: String? = null): CellularDetailFragment {
            val fragment = CellularDetailFragment()
            fragment.system = system
            fragment.replaceEnvoySn = replaceEnvoySn
            return fragment
        }
    }

    private fun fetchEnvoyCellularData() {
        // The replacement is added before the fetch is requested, so it is already registered when
        // fetchEnvoyDataForCellular runs.
        replaceEnvoySn?.let {
            val envoyList = LinkedList<Envoy>()
            // The part number is a fixed literal; only the serial number and systemId come from
            // the fragment.
            envoyList.add(Envoy(
                serialNumber = it,
                partNumber = "800-00555-r01",
                systemId = system?.systemId
            ))
            viewModel?.addReplaceEnvoys(envoyList)
        }
        // Runs on every call, whether or not a replacement serial exists; the result arrives
        // through the cellularInfo observer.
        viewModel?.fetchEnvoyDataForCellular()
    }

    /**
     * The lint check is suppressed because the RSSI text below is built by string interpolation.
     */
    @SuppressLint("SetTextI18n")
    private fun updateCelluarData(cellularData: CellularResponse.Cellular?) {
        // The four detail rows share one layout, so each row's tvStatus and tvStatusValue are
        // looked up inside that row's container.
        view?.findViewById<View>(R.id.layoutCarrierName)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.carrier)
        }

        view?.findViewById<View>(R.id.layoutDetailIccId)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.iccid).uppercase()
        }

        view?.findViewById<View>(R.id.layoutDetailImei)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.imei).uppercase()
        }

        view?.findViewById<View>(R.id.layoutDetailImsi)?.let {
            it.findViewById<TextView>(R.id.tvStatus)?.text = getString(R.string.imsi).uppercase()
        }

        view?.findViewById<TextView>(R.id.tvStrength)?.text = getString(R.string.signal_strength)

        //Value
        view?.findViewById<View>(R.id.layoutCarrierName)?.let {
            // A null anywhere in the chain, including a null cellularData, shows the na string.
            it.findViewById<TextView>(R.id.tvStatusValue)?.text = cellularData?.config?.carrier ?: getString(R.string.na)
        }

        view?.findViewById<View>(R.id.layoutDetailIccId)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text = cellularData?.modem?.iccid ?: getString(R.string.na)
        }

        view?.findViewById<View>(R.id.layoutDetailImei)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text = cellularData?.modem?.mei ?: getString(R.string.na)
        }

        view?.findViewById<View>(R.id.layoutDetailImsi)?.let {
            it.findViewById<TextView>(R.id.tvStatusValue)?.text = cellularData?.modem?.imsi ?: getString(R.string.na)
        }

        // Receives rssi, maxRssi and the literal 4. A null result hides the indicator and shows
        // na.
        val strength = Utility.getCellularSignalStrength(
            cellularData?.status?.rssi,
            cellularData?.status?.maxRssi,
            4
        )
        // The indicator is shown only when a strength was computed.
        showSignalStrength(shouldShow = strength != null)
        strength?.let {
            view?.findViewById<NetworkSignalView>(R.id.cellularStateIndicatorView)?.signalLevel = strength
            // Shows the raw rssi in parentheses; for example, an rssi of -70 gives (-70). A
            // missing rssi puts the na string inside the parentheses.
            view?.findViewById<TextView>(R.id.tvSignalStrength)?.let { rssiValue ->
                rssiValue.text = "(${cellularData?.status?.rssi ?: getString(R.string.na)})"
            }
        } ?: run {
            // Runs when no strength was computed; the indicator is already hidden by the call
            // above.
            view?.findViewById<TextView>(R.id.tvSignalStrength)?.text =
                getString(R.string.na)
        }
    }

    private fun updateNavigationBar() {
        // requireView throws when no view exists; this is called only from onViewCreated, after
        // inflation.
        requireView().findViewById<EnToolbar>(R.id.tbCellularDetail).apply {
            addHeaderTitles(context.getString(R.string.cellular))
            setNavigationIcon(R.drawable.ic_back)
            // Back navigation is delegated to the host activity.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Both arguments are ignored, so gaining and losing a connection both trigger a refetch.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        fetchEnvoyCellularData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cellular_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the ViewModel and its fetched data last as long as the
        // fragment.
        viewModel = ViewModelProvider(this).get(SelroBexViewModel::class.java)
        viewModel?.let {
            with(it) {
                // Observers are bound to viewLifecycleOwner, so they stop when the view is
                // destroyed. A null connection value counts as disconnected.
                isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                    requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                        .updateStatus(isConnected == true)
                }
                cellularInfo.observe(viewLifecycleOwner) { response ->
                    updateCelluarData(response?.cellular)
                }
                // The dialog call receives message != null together with the message, so a null
                // message passes false.
                loading.observe(viewLifecycleOwner) { message ->
                    DialogUtils.showDialog(activity, message != null, message)
                }
                // The label makes system refer to the fragment's field inside the ViewModel
                // receiver scope opened by with.
                this@CellularDetailFragment.system?.let { system -> updateSystemData(system) }
            }
            // Called after the observers are registered, so the response is delivered to them.
            fetchEnvoyCellularData()
        }
        updateNavigationBar()
        // Fills every value with na and hides the indicator until cellularInfo delivers data.
        updateCelluarData(null)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
     */
    private fun showSignalStrength(shouldShow: Boolean) {
        view?.findViewById<NetworkSignalView>(R.id.cellularStateIndicatorView)?.setVisibility(
            if (shouldShow) View.VISIBLE else View.GONE
        )
    }
}
