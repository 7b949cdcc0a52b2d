/*
 * Pull-to-refresh handler that asks the view model to fetch Envoy data again. It does nothing if
 * the view model is null.
 */
package com.dalvaza.installer.view.meter

import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class ViewCreatedRefreshListener(private val fragment: MeterSelectionFragment) :
        ReloadFrameLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.meterSelectionViewModel?.fetchEnvoyData()
    }
}
