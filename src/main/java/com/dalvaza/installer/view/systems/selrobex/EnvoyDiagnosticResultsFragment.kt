/*
 * Shows the results of one Envoy diagnostic: a ping, a network connect check or a route check.
 * onViewCreated reads the diagnostic type and address from the arguments and sets the toolbar
 * title. onActivityCreated gets the view model, observes its loading, error and three result
 * LiveData, and then sends only the request that matches the type. Ping results fill a ping panel
 * (a row list plus a text block). Connect and route results fill a shared RecyclerView. Each
 * observer switches which of the two is visible, and every builder method starts its row list with
 * a last-checked timestamp.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyDiagnosticResult
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.core.data.envoy.EnvoyPingResponse
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import java.util.Date

/**
 * Ping result and Network check result data
 * Single fragment with two UI to show result response
 */
class EnvoyDiagnosticResultsFragment : EnvoyBaseFragment() {

    /**
     * Read back from the arguments in onViewCreated. Stays -1 when newInstance is not used, so the
     * title falls back to the generic tools title and no diagnostic request is sent.
     */
    private var diagnosticType: Int? = -1
    /**
     * Address sent to the ping request; it is read only when the type is 1, and a null value means
     * no ping request is sent.
     */
    private var valueToPing: String? = null
    /**
     * Assigned in onActivityCreated; reading it earlier throws because it is lateinit.
     */
    private lateinit var viewModel: EnvoyDiagnosticViewModel

    companion object {

        /**
         * The type and the address are kept in the arguments Bundle, so onViewCreated reads them
         * back, also when the fragment is recreated.
         */
        fun newInstance(diagType: Int, userInput: String?): EnvoyDiagnosticResultsFragment {
            val fragment = EnvoyDiagnosticResultsFragment()
            // These keys must match the ones read in onViewCreated, or the fragment falls back to
            // type -1 and a null address.
            fragment.arguments = Bundle().apply {
                putInt("DIAGNOSTIC_TYPE", diagType)
                putString("VALUE_TO_PING", userInput)
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments Bundle, both fields keep their defaults (-1 and null).
        arguments?.apply {
            // A missing key yields -1, which selects the generic title below and sends no request
            // later.
            diagnosticType = getInt("DIAGNOSTIC_TYPE", -1)
            valueToPing = getString("VALUE_TO_PING")
        }
        // 1: ping, 2: network connect check, 3: route check
        val navigationBarTitle =
            when (diagnosticType) {
                1 -> {
                    getString(R.string.ping)
                }
                2 -> {
                    getString(R.string.check_network_connect)
                }
                3 -> {
                    getString(R.string.check_route_check)
                }
                else -> {
                    getString(R.string.diagnostic_tools)
                }
            }
        // Called here because view is non-null only from onViewCreated on; the toolbar lookup
        // depends on it.
        updateNavigationBar(navigationBarTitle)
    }

    private fun updateNavigationBar(title: String) {
        // If the layout has no such toolbar, the lookup returns null and the title, icon and
        // listener are all skipped.
        val navigationBar =
            view?.findViewById<EnToolbar>(R.id.tbDiagnosticResults)
        navigationBar?.apply {
            this.addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // The back arrow goes through the activity's back handling, so it leaves this
                // screen the same way the hardware back key does.
                this@EnvoyDiagnosticResultsFragment.activity?.onBackPressed()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("EnvoyDiagnosticResultsFragment", "Screen started")
        // The ViewModel is scoped to this fragment, but onActivityCreated runs again when the
        // fragment is recreated, so the request at the end of this method is sent again each time.
        viewModel = ViewModelProvider(this).get(EnvoyDiagnosticViewModel::class.java)
        // A non-null message shows the progress dialog with that text, and null hides it.
        viewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }
        // A null error is ignored; any non-null message opens an error dialog whose OK button also
        // navigates back.
        viewModel.mErrorMessage.observe(viewLifecycleOwner) { errorMsg ->
            errorMsg?.let {
                val dialog =
                    ErrorDialogFragment().apply {
                        mTitle = this@EnvoyDiagnosticResultsFragment.getString(R.string.envoy_error)
                        mDescription = it
                        mPositiveButton = this@EnvoyDiagnosticResultsFragment.getString(R.string.ok)
                        mPositiveButtonColor = R.color.dusty_orange
                        // Not cancelable, so the only way out is OK, which leaves the screen
                        // rather than staying on a failed result.
                        isCancelable = false
                        setPositiveClickListener(
                            object : ErrorDialogFragment.PositiveClickListener {
                                override fun onPositiveButtonClicked() {
                                    this@EnvoyDiagnosticResultsFragment.activity?.onBackPressed()
                                }
                            },
                        )
                    }
                DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "")
                Timber.i("EnvoyDiagnosticResultsFragment", "Api error $it")
            }
        }
        // Ping results hide the shared results list and show the ping panel, the reverse of the
        // other two observers.
        viewModel.envoyPingData.observe(viewLifecycleOwner) { response ->
            Timber.i("Envoy ping response : ${response.pingAddress}")
            val mList = getPingDetailsForUI(response)
            requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility = View.VISIBLE
            // getPingDetailsForUI always returns two rows, so this adapter is always replaced.
            if (mList.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvPingResults)?.apply {
                    adapter = EnvoyDiagnosticResultAdapter(mList)
                    layoutManager = LinearLayoutManager(context)
                }
            }
            // Each result line is appended with a leading space, then commas become line breaks;
            // e.g. ["a,b", "c"] gives " a b c" before replacement and " a\nb c" after.
            val pingResultsCount = response.results.count()
            var pingResult = ""
            if (pingResultsCount > 0) {
                var results = 0
                for (resultLines in response.results) {
                    pingResult = "$pingResult $resultLines"
                    results++
                }
                if (results != 0 && results == response.results.size) {
                    pingResult = pingResult.replace(",", "\n")
                    // The text is set only when there is at least one result line; with none,
                    // tvPingResults keeps whatever text it had.
                    requireView().findViewById<AppCompatTextView>(R.id.tvPingResults).text = pingResult
                }
            }
        }
        // Connect check results hide the ping panel and reuse rvDiagnosticResults.
        viewModel.envoyNetworkCheckData.observe(viewLifecycleOwner) { response ->
            requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility = View.VISIBLE
            val mList = getNetworkConnectDetailsForUI(response)
            if (mList.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults)?.apply {
                    adapter = EnvoyDiagnosticResultAdapter(mList)
                    layoutManager = LinearLayoutManager(context)
                }
            }
        }
        // Route results share the same RecyclerView as the connect check, so whichever response
        // arrives last replaces the other's rows.
        viewModel.envoyNetworkRouteData.observe(viewLifecycleOwner) { response ->
            requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility = View.VISIBLE
            val mList = getNetworkRouteDetailsForUI(response)
            // An empty route list builds no rows, so the previous adapter, if any, stays in place.
            if (mList.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults)?.apply {
                    adapter = EnvoyDiagnosticResultAdapter(mList)
                    layoutManager = LinearLayoutManager(context)
                }
            }
        }
        // The request is sent only after all observers are attached, so the result reaches them;
        // any type other than 1–3 sends nothing.
        when (diagnosticType) {
            1 -> {
                valueToPing?.let { viewModel.envoyDiagnosticPing(it) }
            }
            2 -> {
                viewModel.envoyDiagnosticNetworkConnect()
            }
            3 -> {
                viewModel.envoyDiagnosticNetworkRoute()
            }
        }
    }

    /**
     * Returns two rows in order: the current time, then the pinged address from the response.
     */
    private fun getPingDetailsForUI(response: EnvoyPingResponse): ArrayList<EnvoyDiagnosticResult> {
        val diagnoseList = ArrayList<EnvoyDiagnosticResult>()
        val lastCheckedModel =
            EnvoyDiagnosticResult(
                getString(R.string.last_checked),
                lastCheckedDate(),
            )
        diagnoseList.add(lastCheckedModel)
        val pingAddress = EnvoyDiagnosticResult(getString(R.string.ping_address), response.pingAddress)
        diagnoseList.add(pingAddress)

        return diagnoseList
    }

    /**
     * Formats the current device time, not a time from the response; a null from the formatter
     * becomes an empty string.
     */
    private fun lastCheckedDate(): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        return DateUtils.formatDateTime(date).orEmpty()
    }

    /**
     * Returns eleven rows in fixed order: the timestamp, the network type derived from
     * primaryInterface, then nine response fields shown as they are.
     */
    private fun getNetworkConnectDetailsForUI(response: EnvoyNetworkConnectCheckResponse): ArrayList<EnvoyDiagnosticResult> {
        val diagnoseList = ArrayList<EnvoyDiagnosticResult>()
        val lastCheckedModel =
            EnvoyDiagnosticResult(
                getString(R.string.last_checked),
                lastCheckedDate(),
            )
        diagnoseList.add(lastCheckedModel)

        val networkType = getNetworkTypeString(response.primaryInterface)
        val networkTested = EnvoyDiagnosticResult(getString(R.string.network_tested), networkType)
        diagnoseList.add(networkTested)
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.connectivity_to_enlighten), response.connectivityEnlighten))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.connectivity_to_dalvaza), response.connectivityDalvaza))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.enlighten_DNS_lookup), response.enlightenDNSLookup))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.dalvaza_DNS_lookup), response.dalvazaDNSLookup))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.google_DNS_lookup), response.googleDNSLookup))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.gateway_ping), response.gatewayPing))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.primary_DNS_ping), response.primaryDNSPing))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.secondary_DNS_ping), response.secondaryDNSPing))
        diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.google_ping), response.googlePing))
        return diagnoseList
    }

    /**
     * Each route adds eight rows after one shared timestamp row; e.g. two routes give 1 + 2×8 = 17
     * rows. An empty input returns an empty list with no timestamp.
     */
    private fun getNetworkRouteDetailsForUI(response: List<EnvoyNetworkRouteResponse>): ArrayList<EnvoyDiagnosticResult> {
        val diagnoseList = ArrayList<EnvoyDiagnosticResult>()
        if (response.isNotEmpty()) {
            val lastCheckedModel =
                EnvoyDiagnosticResult(
                    getString(R.string.last_checked),
                    lastCheckedDate(),
                )
            diagnoseList.add(lastCheckedModel)
            for (item in response) {
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.network), getNetworkTypeString(item.iface)))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.destination), item.destination))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.gateway), item.gateway))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.genmask), item.genmask))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.flags), item.flags))
                // The numeric fields metric, ref and use are turned into text with toString for
                // display.
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.metric), item.metric.toString()))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.ref), item.ref.toString()))
                diagnoseList.add(EnvoyDiagnosticResult(getString(R.string.use), item.use.toString()))
            }
        }
        return diagnoseList
    }

    /**
     * Based on the interface name update the network
     */
    fun getNetworkTypeString(primaryInterface: String?): String {
        // A null interface name leaves the N/A label.
        var networkType: String = getString(R.string.na)
        primaryInterface?.let {
            // Only exact matches count: "eth0" maps to ethernet and "wlan0" to Wi-Fi, while any
            // other non-null name, including an empty one, maps to cellular.
            networkType = if (it == "eth0") {
                getString(R.string.ethernet)
            } else if (it == "wlan0") {
                getString(R.string.wifi)
            } else {
                getString(R.string.cellular)
            }
        }
        return networkType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_diagnostic_results, container, false)
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) { /*Nothing to do*/
    }
}
