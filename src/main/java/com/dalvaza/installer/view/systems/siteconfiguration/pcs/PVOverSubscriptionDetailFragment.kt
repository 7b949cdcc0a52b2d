/*
 * Read-only detail screen for PV oversubscription that lists microinverter counts and the PV
 * breaker size in a RecyclerView and can offer an edit action. It inherits the base
 * fetch-and-redraw cycle. As a result, setUi and updateNavigationBar run once when the view is
 * created and again on every setting emission. newInstance seeds the data and system before the
 * fragment is attached. The toolbar edit button opens PVOversubscriptionFragment with the
 * currently held pair.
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
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class PVOverSubscriptionDetailFragment : OverSubscriptionDetailFragment() {

    //region Lifecycle

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("PVOverSubscriptionDetailFragment", "PV OverSubscription Compatibility Details Screen loaded")

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pv_oversubscription_details, container, false)
    }

    //endregion

    //region Update UI
    override fun setEnvoyConnected(isConnected: Boolean) {
        connectionRibbonView.updateStatus(isConnected)
    }

    override fun setUi() {

        // The list is rebuilt from scratch on each redraw, so repeated emissions do not pile up
        // rows.
        mpuItems = ArrayList()
        pcsSettingData?.pvOversubscription?.microinverterTypes?.entries?.forEach {
            // Types with a zero count are skipped. For example, {A: 3, B: 0} yields a single row
            // for A showing "3".
            if (it.value > 0) {
                mpuItems?.add(Pair(getString(R.string.number_of_microinverter, it.key), it.value.toString()))
            }
        }
        // The breaker row is always added last and shows 0 when the size or any object above it is
        // null.
        mpuItems?.add(Pair(getString(R.string.pv_breaker_size), getString(R.string.pcs_panel_data, "${pcsSettingData?.pvOversubscription?.pvBreakerSize ?: 0}")))
        // A new layout manager and adapter are set on every call, replacing the previous list.
        rvMpuDetails.layoutManager = LinearLayoutManager(context)
        rvMpuDetails.adapter = MpuDetailsAdapter(mpuItems)

    }

    override fun updateNavigationBar() {
        tbMpuDetails.addHeaderTitles(getString(R.string.pv_oversubscription))
        tbMpuDetails.setNavigationIcon(R.drawable.ic_back)
        tbMpuDetails.setNavigationOnClickListener { activity?.onBackPressed() }
        // Edit is offered only when PV oversubscription is explicitly disabled or the developer
        // preference disables PCS. A null enabled flag, such as before any data loads, compares
        // unequal to false and hides the button.
        if(pcsSettingData?.pvOversubscription?.enabled == false || DevPreferencesManager.getInstance(tbMpuDetails.context)?.disablePcs == true){
            tbMpuDetails.findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            tbMpuDetails.findViewById<TextView>(R.id.tvOne).text = getString(R.string.edit).uppercase()
            tbMpuDetails.findViewById<TextView>(R.id.tvOne).setOnClickListener {
                val mainActivity = activity as? MainActivity
                // This passes the data held at click time, which may be the latest emission rather
                // than what newInstance received.
                mainActivity?.addFragment(PVOversubscriptionFragment.newInstance(pcsSettingData, system), true, true, MainActivity.Tab.HOME)
            }
        } else {
            tbMpuDetails.findViewById<TextView>(R.id.tvOne).visibility = View.GONE
        }
    }
    //endregion

    //region Functions
    companion object {

        /**
         * This sets fields directly on the new instance, so it must be called before the fragment
         * is added for the first setUi to see them.
         */
        fun newInstance(pcsSettingData: PcsSettingData?, system: EnSystem?): PVOverSubscriptionDetailFragment {
            val pvOverSubscriptionDetailFragment = PVOverSubscriptionDetailFragment()
            pvOverSubscriptionDetailFragment.pcsSettingData = pcsSettingData
            pvOverSubscriptionDetailFragment.system = system
            return pvOverSubscriptionDetailFragment
        }

    }
//endregion
}

/**
 * The view is looked up on every access through requireView, so using these before onCreateView
 * returns or after the view is destroyed throws IllegalStateException.
 */
private val androidx.fragment.app.Fragment.rvMpuDetails: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rvMpuDetails)
private val androidx.fragment.app.Fragment.tbMpuDetails: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbMpuDetails)
private val androidx.fragment.app.Fragment.connectionRibbonView: com.dalvaza.installer.view.custom.ConnectionRibbonView get() = requireView().findViewById(R.id.connectionRibbonView)
