/*
 * Shows the Encharge oversubscription settings from PcsSettingData as label and value rows in a
 * RecyclerView, with a toolbar whose edit action opens the editing screen. newInstance stores the
 * settings and the system. onViewCreated then decides which row layout to use. setUi reads that
 * choice, so if it runs before onViewCreated it sees the default false and builds the breaker-size
 * rows instead.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.view.home.MainActivity
import kotlin.Pair
import timber.log.Timber
import java.util.Locale

class EnchargeOverSubscriptionDetailsFragment : OverSubscriptionDetailFragment() {

    /**
     * Selects between the four-row combiner-port layout (true) and the breaker-size layout with
     * one or two rows (false).
     */
    private var shouldShowCombinerPort = false

    companion object {

        /**
         * Assigns both values straight onto the inherited properties, and either may be null; in
         * setUi a null pcsSettingData shows every value as "0", and a null system skips the DER3
         * row.
         */
        fun newInstance(pcsSettingData: PcsSettingData?, system: EnSystem?): EnchargeOverSubscriptionDetailsFragment {
            val fragment = EnchargeOverSubscriptionDetailsFragment()
            fragment.pcsSettingData = pcsSettingData
            fragment.system = system
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("EnchargeOverSubscriptionDetailsFragment", "Encharge OverSubscription Compatibility Details Screen loaded")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_encharge_oversubscription_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The combiner-port layout is used only when the system is known and reports no Solrovo; a
        // null system leaves it false and falls to the single-breaker layout.
        shouldShowCombinerPort = system?.isSystemHasSolrovo == false
        Timber.i("PCS Improvements: Encharge oversubscription shouldShowCombinerPort: $shouldShowCombinerPort")
    }

    /**
     * Starts from a new list on each call, so repeated calls do not pile up duplicate rows. A null
     * anywhere in a value chain shows "0": for example, a null port1EnchargeCount gives the pair
     * (port-1 label, "0").
     */
    override fun setUi() {
        Timber.i("PCS Improvements: Encharge oversubscription setUI: ${pcsSettingData}")
        mpuItems = arrayListOf()
        if (shouldShowCombinerPort) {
            mpuItems?.add(
                Pair(
                    getString(R.string.encharge_on_combiner_port1),
                    pcsSettingData?.enchargeOversubscription?.port1EnchargeCount?.toString() ?: "0"
                )
            )
            mpuItems?.add(
                Pair(
                    getString(R.string.encharge_on_combiner_port2),
                    pcsSettingData?.enchargeOversubscription?.port2EnchargeCount?.toString() ?: "0"
                )
            )
            // The port-1 breaker row uses enchargeBreakerSize, the same field the breaker layout
            // shows, and the port-2 row below uses der3BreakerSize.
            mpuItems?.add(
                Pair(
                    getString(R.string.combiner_storage_port1_breaker_size_in_amps),
                    pcsSettingData?.enchargeOversubscription?.enchargeBreakerSize?.toString() ?: "0"
                )
            )
            mpuItems?.add(
                Pair(
                    getString(R.string.combiner_storage_port2_breaker_size_in_amps),
                    pcsSettingData?.enchargeOversubscription?.der3BreakerSize?.toString() ?: "0"
                )
            )
        } else {
            mpuItems?.add(
                Pair(
                    getString(R.string.encharge_breaker_size_in_amps),
                    pcsSettingData?.enchargeOversubscription?.enchargeBreakerSize?.toString() ?: "0"
                )
            )
            // The DER3 breaker row is added only when an Solrovo R3 is detected; otherwise only
            // the Encharge breaker size is listed.
            if (system != null && system!!.hasSolrovoR3(context, null)) {
                mpuItems?.add(
                    Pair(
                        getString(R.string.encharge_der3_breaker_size),
                        pcsSettingData?.enchargeOversubscription?.der3BreakerSize?.toString() ?: "0"
                    )
                )
            }
        }

        // The adapter is attached only after mpuItems holds every row for the chosen layout.
        rvMpuDetails.layoutManager = LinearLayoutManager(context)
        rvMpuDetails.adapter = MpuDetailsAdapter(mpuItems)
    }

    override fun updateNavigationBar() {
        // Inside run, findViewById searches within the toolbar, so tvOne must be a child of
        // tbMpuDetails; getString still resolves to the fragment's resources.
        tbMpuDetails.run {
            addHeaderTitles(getString(R.string.encharge_oversubscription))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }

            findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            // Locale.ROOT keeps the uppercasing the same whatever the device locale is.
            findViewById<TextView>(R.id.tvOne).text = getString(R.string.edit).uppercase(Locale.ROOT)
            // Opens the editor with the same settings and system; the safe cast makes the click do
            // nothing if the host activity is not MainActivity.
            findViewById<TextView>(R.id.tvOne).setOnClickListener {
                (activity as? MainActivity)?.addFragment(
                    EnchargeOversubscriptionFragment.newInstance(pcsSettingData, system), true, true,
                    MainActivity.Tab.HOME
                )
            }
        }
    }

    /**
     * Passes the connection state to the ribbon view, which is looked up anew on each call.
     */
    override fun setEnvoyConnected(isConnected: Boolean) {
        connectionRibbonView.updateStatus(isConnected)
    }


}

/**
 * Each of these three accessors calls requireView, so using it before the fragment's view exists
 * or after it is destroyed throws IllegalStateException.
 */
private val androidx.fragment.app.Fragment.connectionRibbonView: com.dalvaza.installer.view.custom.ConnectionRibbonView get() = requireView().findViewById(R.id.connectionRibbonView)
private val androidx.fragment.app.Fragment.rvMpuDetails: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rvMpuDetails)
private val androidx.fragment.app.Fragment.tbMpuDetails: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbMpuDetails)
