/*
 * Gives meter fragments empty hooks for readings, meter errors and connectivity changes, so
 * subclasses override only what they use.
 */
package com.dalvaza.installer.view.systems.meter

import androidx.compose.runtime.internal.StabilityInferred

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState

@StabilityInferred(parameters = 0)
open class MeterBaseFragment : BaseFragment() {
    open fun channelData(reading: MeterReadingsResponse) {}
    open fun onMeterError(error: List<String>) {
        //Default implementation
    }

    /**
     * Connectivity changes are ignored unless a subclass overrides this.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

}
