/*
 * Shows the results of one Envoy diagnostic (ping, network connectivity check or route check) and
 * starts the request for it. newInstance puts the diagnostic type and the value to ping into the
 * arguments, and onViewCreated reads them back and sets the toolbar title from the type.
 * onActivityCreated then gets the view model, observes its loading, error and three result
 * LiveData, and only after that enqueues the request that matches the type. The Android lifecycle
 * calls onViewCreated before onActivityCreated, so the arguments are read before the type is used
 * to pick a request. Each result observer builds label/value rows and hands them to a RecyclerView
 * adapter, and the ping observer also fills a separate text view.
 */
package com.dalvaza.installer.view.envoy

import android.app.Application
import android.app.Dialog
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
import com.dalvaza.installer.model.data.envoy.EnvoyDiagnosticResult
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.repository.EnvoyDiagnosticNetworkConnectCallback
import com.dalvaza.installer.repository.EnvoyDiagnosticNetworkRouteCallback
import com.dalvaza.installer.repository.EnvoyDiagnosticPingCallback
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.EnvoyDiagnosticResultAdapter
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.EnvoyDiagnosticViewModel
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * for showing Diagnostic result
 * */
class EnvoyDiagnosticResultsFragment : EnvoyBaseFragment() {

    // 1 = ping, 2 = network connectivity check, 3 = route check
    private var diagnosticType: Int? = -1
    /**
     * Set through newInstance's arguments, which onViewCreated reads back, also after the fragment
     * is recreated. Without them this is null and diagnosticType is -1, which shows the generic
     * title and starts no request.
     */
    private var valueToPing: String? = null
    /**
     * Assigned in onActivityCreated; reading it before then throws because it is lateinit.
     */
    private lateinit var viewModel: EnvoyDiagnosticViewModel

    companion object {
        /**
         * Lets Java callers reach newInstance as a static method on the class.
         */
        @JvmStatic
        fun newInstance(diagnosticType: Int, valueToPing: String?) =
            EnvoyDiagnosticResultsFragment().apply {
                // Kept in the arguments Bundle, so they survive when the fragment is recreated.
                arguments = Bundle().apply {
                    // These keys must match the ones read in onViewCreated, or the type falls back
                    // to -1 and no request starts.
                    putInt("DIAGNOSTIC_TYPE", diagnosticType)
                    // A null value is stored as null, and diagnostic type 1 then starts no
                    // request.
                    putString("VALUE_TO_PING", valueToPing)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_diagnostic_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            // The default -1 applies when the key is absent, and it selects the generic title and
            // no request.
            diagnosticType = getInt("DIAGNOSTIC_TYPE", -1)
            valueToPing = getString("VALUE_TO_PING")
        }
        // The type picks the title, for example type 2 gives check_network_connect and type 7
        // gives diagnostic_tools.
        val title: String = when {
            diagnosticType == 1 -> {
                getString(R.string.ping)
            }
            diagnosticType == 2 -> {
                getString(R.string.check_network_connect)
            }
            diagnosticType == 3 -> {
                getString(R.string.check_route_check)
            }
            else -> {
                getString(R.string.diagnostic_tools)
            }
        }
        // The lookup is typed as nullable and every toolbar call is null-safe, so a layout without
        // this id just skips the toolbar setup.
        val toolbar = requireView().findViewById<CustomToolbar?>(R.id.tbDiagnosticResults)
        toolbar?.addHeaderTitles(title)
        toolbar?.setNavigationIcon(R.drawable.ic_back)
        toolbar?.setNavigationOnClickListener {
            // Back is left to the activity, which pops or finishes this screen.
            activity?.onBackPressed()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(EnvoyDiagnosticResultsFragment::class.java.simpleName, "Screen started")
        // Scoped to this fragment, so the view model lasts across configuration changes of this
        // fragment.
        viewModel = ViewModelProvider(this).get(EnvoyDiagnosticViewModel::class.java)

        viewModel.apply {
            // A non-null message shows or updates the progress dialog and null dismisses it. The
            // dialog is held in Utility.progresDialog rather than in the fragment, so a dialog
            // that is already showing is reused and only its text changes.
            loading.observe(viewLifecycleOwner, { message ->
                val activity = activity
                if (message != null) {
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (activity != null) {
                            // With no activity no dialog is created, and the calls below act on
                            // whatever non-showing dialog Utility still holds, or do nothing.
                            Utility.progresDialog = Dialog(activity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        // Any exception from show is printed, and the message text below is still
                        // set.
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                        ?.text = message
                } else {
                    // A dismiss that throws IllegalArgumentException is ignored, and finally
                    // always clears the reference so the next message builds a new dialog.
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
            })

            // Null values are ignored, and each non-null message builds a new non-cancelable error
            // dialog.
            mErrorMessage.observe(viewLifecycleOwner, { errorMessage ->
                errorMessage?.let {
                    val errorDialog = ErrorDialogFragment()
                    errorDialog.mTitle =
                        getString(R.string.envoy_error)
                    errorDialog.mDescription = errorMessage
                    errorDialog.mPositiveButton = getString(R.string.okay)
                    errorDialog.isCancelable = false
                    errorDialog.positiveClickListener = object :
                        ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            // Pressing OK goes back, which leaves the results screen.
                            activity?.onBackPressed()
                        }
                    }
                    val fm = activity?.supportFragmentManager

                    try {
                        // executePendingTransactions runs the show transaction right away instead
                        // of waiting for the next frame.
                        if (!errorDialog.isAdded) {
                            if (fm != null) {
                                errorDialog.isCancelable = false
                                errorDialog.show(fm, "")
                            }
                            fm?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                    Timber.i(
                        EnvoyDiagnosticResultsFragment::class.java.simpleName,
                        "Api error $errorMessage"
                    )
                }
            })

            // The safe call means no observer is attached if the view model exposes null here.
            envoyPingData?.observe(viewLifecycleOwner, {
                Timber.i("Envoy ping response : ${it.pingAddress}")
                // The ping view has two rows: the time of this check and the address that was
                // pinged.
                val listOfPing: MutableList<EnvoyDiagnosticResult> = mutableListOf()
                listOfPing.apply {
                    add(EnvoyDiagnosticResult(getString(R.string.last_checked), lastCheckedDate()))
                    add(EnvoyDiagnosticResult(getString(R.string.ping_address), it.pingAddress))
                }

                // Ping results use their own layout, so the shared results list is hidden and the
                // ping layout is shown.
                requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility =
                    View.VISIBLE
                if (listOfPing.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rvPingResults)?.apply {
                        adapter = EnvoyDiagnosticResultAdapter(listOfPing)
                        layoutManager = LinearLayoutManager(context)
                    }
                }

                // Each entry is joined with a leading space and then commas become line breaks.
                // For example, results "a,b" and "c" give " a,b c", which shows as " a", "b c" on
                // two lines.
                if (it.results.isNotEmpty()) {
                    var count = 0
                    var results = ""
                    for (result in it.results) {
                        results += " $result"
                        count++
                    }

                    if (count != 0 && count == it.results.size) {
                        results = results.replace(",", "\n")
                        requireView().findViewById<AppCompatTextView>(R.id.tvPingResults).text =
                            results
                    }

                }
            })

            // The connectivity check reuses the shared list and hides the ping layout, because the
            // same screen may have shown ping output.
            envoyNetworkCheckData?.observe(viewLifecycleOwner, {
                requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility =
                    View.VISIBLE

                // Eleven rows in a fixed order: check time, tested network, then the connectivity,
                // DNS lookup and ping fields of the response.
                val listOfNetworkCheck: MutableList<EnvoyDiagnosticResult> = mutableListOf()
                listOfNetworkCheck.apply {
                    add(EnvoyDiagnosticResult(getString(R.string.last_checked), lastCheckedDate()))
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.network_tested),
                            getNetworkTypeString(it.primaryInterface)
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.connectivity_to_enlighten),
                            it.connectivityEnlighten
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.connectivity_to_dalvaza),
                            it.connectivityDalvaza
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.enlighten_DNS_lookup),
                            it.enlightenDNSLookup
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.dalvaza_DNS_lookup),
                            it.dalvazaDNSLookup
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.google_DNS_lookup),
                            it.googleDNSLookup
                        )
                    )
                    add(EnvoyDiagnosticResult(getString(R.string.gateway_ping), it.gatewayPing))
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.primary_DNS_ping),
                            it.primaryDNSPing
                        )
                    )
                    add(
                        EnvoyDiagnosticResult(
                            getString(R.string.secondary_DNS_ping),
                            it.secondaryDNSPing
                        )
                    )
                    add(EnvoyDiagnosticResult(getString(R.string.google_ping), it.googlePing))
                }

                if (listOfNetworkCheck.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults)?.apply {
                        adapter = EnvoyDiagnosticResultAdapter(listOfNetworkCheck)
                        layoutManager = LinearLayoutManager(context)
                    }
                }
            })

            // The route response is a collection, with one time row followed by eight rows for
            // each route. For example, two routes give 1 + 16 = 17 rows.
            envoyNetworkRouteData?.observe(viewLifecycleOwner, {
                requireView().findViewById<ConstraintLayout>(R.id.layout_ping_results).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults).visibility =
                    View.VISIBLE

                val listOfNetworkRoute: MutableList<EnvoyDiagnosticResult> = mutableListOf()
                // An empty route list adds no rows, so the adapter is left as it was, with no time
                // row either.
                if (it.isNotEmpty()) {
                    listOfNetworkRoute.apply {
                        add(
                            EnvoyDiagnosticResult(
                                getString(R.string.last_checked),
                                lastCheckedDate()
                            )
                        )
                        for (routeResponse in it) {
                            add(
                                EnvoyDiagnosticResult(
                                    getString(R.string.network),
                                    getNetworkTypeString(
                                        routeResponse.iface
                                    )
                                )
                            )
                            add(
                                EnvoyDiagnosticResult(
                                    getString(R.string.destination),
                                    routeResponse.destination
                                )
                            )
                            add(
                                EnvoyDiagnosticResult(
                                    getString(R.string.gateway),
                                    routeResponse.gateway
                                )
                            )
                            add(
                                EnvoyDiagnosticResult(
                                    getString(R.string.genmask),
                                    routeResponse.genmask
                                )
                            )
                            add(EnvoyDiagnosticResult(getString(R.string.flags), routeResponse.flags))
                            // metric, ref and use are converted with toString because each row
                            // takes a string value.
                            add(
                                EnvoyDiagnosticResult(
                                    getString(R.string.metric),
                                    routeResponse.metric.toString()
                                )
                            )
                            add(EnvoyDiagnosticResult(getString(R.string.ref), routeResponse.ref.toString()))
                            add(EnvoyDiagnosticResult(getString(R.string.use), routeResponse.use.toString()))
                        }
                    }
                }

                if (listOfNetworkRoute.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rvDiagnosticResults)?.apply {
                        adapter = EnvoyDiagnosticResultAdapter(listOfNetworkRoute)
                        layoutManager = LinearLayoutManager(context)
                    }
                }
            })
        }

        when {
            // Ping needs a target, so a null valueToPing starts no request and never sets loading.
            diagnosticType == 1 -> {
                valueToPing?.let { ping ->
                    with(viewModel) {
                        // Loading is set first, so the loading observer shows the progress dialog
                        // before the call goes out. The callback is given the same repo.
                        repo.setLoading(getApplication<Application>().getString(R.string.loading))
                        // If getClient returns null, the safe calls below enqueue nothing.
                        val service = EnvoyApiClientHelper.getClient(getApplication<Application>())
                        // The ping action is sent with the target value, and the same value is
                        // passed to the callback.
                        val api = service?.pingEnvoyNetwork("ping", ping)
                        api?.enqueue(
                            EnvoyDiagnosticPingCallback(
                                repo,
                                getApplication<Application>(),
                                ping
                            )
                        )
                    }
                }
            }
            diagnosticType == 2 -> {
                with(viewModel) {
                    repo.setLoading(getApplication<Application>().getString(R.string.loading))
                    val service = EnvoyApiClientHelper.getClient(getApplication<Application>())
                    // Same pattern as ping, with the connectivitycheck action and no target value.
                    val api = service?.checkEnvoyNetworkConnectivity("connectivitycheck")
                    api?.enqueue(
                        EnvoyDiagnosticNetworkConnectCallback(
                            repo,
                            getApplication<Application>()
                        )
                    )
                }
            }
            diagnosticType == 3 -> {
                with(viewModel) {
                    repo.setLoading(getApplication<Application>().getString(R.string.loading))
                    val service = EnvoyApiClientHelper.getClient(getApplication<Application>())
                    // Same pattern, with the getroute action; results come back through the route
                    // LiveData observed above.
                    val api = service?.checkEnvoyNetworkRoute("getroute")
                    api?.enqueue(
                        EnvoyDiagnosticNetworkRouteCallback(
                            repo,
                            getApplication<Application>()
                        )
                    )
                }
            }
        }

    }

    /**
     * Connectivity changes from the base fragment cause no action on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
    }

    fun lastCheckedDate(): String {
        // Formats the current time as day, short month name, four-digit year, then a 12-hour time
        // with an AM/PM marker, in the device's default locale. Each list observer calls it once
        // per update, so the row shows when the results arrived.
        val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        return dateFormat.format(Date(System.currentTimeMillis()))
    }

    /**
     * Null gives the na string, "eth0" gives ethernet and "wlan0" gives wifi. Any other name, the
     * empty string included, is shown as cellular.
     */
    fun getNetworkTypeString(networkInterface: String?): String {
        var network = getString(R.string.na)
        networkInterface?.let {
            network = when (networkInterface) {
                "eth0" -> getString(R.string.ethernet)
                "wlan0" -> getString(R.string.wifi)
                else -> getString(R.string.cellular)
            }
        }
        return network
    }

    /**
     * Only defers to the superclass; the observers need no manual cleanup because they are bound
     * to viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
