/*
 * Base detail screen that shares a PcsDetailViewModel held by the host activity and feeds PCS
 * setting data to hook methods that subclasses override. onViewCreated gets the view model and
 * draws once with whatever pcsSettingData was set beforehand. onActivityCreated then observes
 * connection state and setting updates and asks for a fresh fetch. Each setting emission replaces
 * pcsSettingData and reruns setUi and updateNavigationBar. Connectivity changes also trigger a
 * fetch, as does becoming visible again while a system is set.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import timber.log.Timber

open class OverSubscriptionDetailFragment : BaseFragment() {

    //region View Model
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    //endregion

    //region Entity Objects

    var pcsSettingData: PcsSettingData? = null
    var system: EnSystem? = null
    //endregion

    //region MPU Items
    var mpuItems: ArrayList<Pair<String, String>>? = null
    //endregion

    //region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the view model is scoped to the activity, fragments on the same activity share
        // one instance and its live data. This must run before onActivityCreated reads
        // pcsDetailViewModel.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        updateNavigationBar()
        setUi()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
            setEnvoyConnected(isConnected == true)
        }
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner) { settingData ->
            Timber.i("Update MPU Data")
            Timber.i("Main Panel Comp %s", settingData?.mainPanelCompatibility?.enabled)
            // Emitted data replaces the value given at creation, even when the emitted value is
            // null.
            pcsSettingData = settingData
            setUi()
            updateNavigationBar()
        }

        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onResume() {
        super.onResume()
        if (isFragmentOnTop()) {
            handleVisibilityChange()
        }
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("OverSubscriptionDetialFragment handleVisibilityChange")
        // A refetch happens only when a system was assigned; with system null the current data
        // stays as it is.
        system?.let {
            pcsDetailViewModel.fetchEnvoyData()
        }
    }

    //endregion

    //region Un Implemented Functions
    open fun setEnvoyConnected(isConnected: Boolean) {}
    open fun updateNavigationBar() {}
    open fun setUi() {}

    //endregion
}
