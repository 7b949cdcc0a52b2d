/*
 * Collects device discovery results and passes them to the repo's success or retry handling,
 * ignoring every value once the range test is stopped. The retry count and selected devices fixed
 * at construction go along with each call.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.Discovery
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask.DEVICE_DISCOVERY_COMPLETE
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask.DEVICE_DISCOVERY_FAILED
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask.ENVOY_DISCOVERY_FAILED
import kotlinx.coroutines.flow.FlowCollector

internal class DiscoverDevicesCollector(
   private val repo: RangeTestRepo,
   private val retryCount: Int,
   private val selectedDevices: ArrayList<RangeTestDevice>
): FlowCollector<Pair<RangeTestManager.Companion.RangeTestTask, List<Discovery>?>> {
   override suspend fun emit(value: Pair<RangeTestManager.Companion.RangeTestTask, List<Discovery>?>) {
      if (repo.isRangeTestProcessStopped)
         return

      when (value.first) {

         DEVICE_DISCOVERY_COMPLETE -> {
            repo.handleDiscoverySuccess(retryCount, selectedDevices, value.second)

         }
         // Both failure kinds share the retry path, with the discovered count taken as 0 when the
         // list is null; isEnvoyConnectionFailure tells the two kinds apart.
         ENVOY_DISCOVERY_FAILED, DEVICE_DISCOVERY_FAILED -> {
            repo.handleDiscoveryRetry(retryCount, value.second?.size ?: 0, selectedDevices,
               isEnvoyConnectionFailure = (value.first == ENVOY_DISCOVERY_FAILED))
         }
         else -> {}
      }
   }

}
