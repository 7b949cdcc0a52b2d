package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Handler class to handle refresh event for Encharge list fragment
 *
 * @property fragment The fragment in which refresh is performed
 * */
internal class EnchargeListFragmentOldRefreshListener(private val fragment: EnchargeListFragmentOld):
    ReloadFrameLayout.OnRefreshListener {

    override fun onRefresh() {
        // The true flag is passed along with the ENCHARGE type; if the view model is null, the
        // refresh does nothing.
        fragment.deviceListViewModel?.getDevices(DeviceType.ENCHARGE, true)
    }
}
