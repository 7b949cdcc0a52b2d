/*
 * Collects range-test progress pairs and copies them into the repo's state on the main thread,
 * dropping every emission once isRangeTestProcessStopped is true.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask.CONFIGURATION_ONGOING
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ConfigureDevicesCollector(
   private val repo: RangeTestRepo
) : FlowCollector<Pair<RangeTestManager.Companion.RangeTestTask, RangeTestDevice?>> {
   override suspend fun emit(value: Pair<RangeTestManager.Companion.RangeTestTask, RangeTestDevice?>) {
      if (repo.isRangeTestProcessStopped)
         return

      when (value.first) {
         // CONFIGURATION_ONGOING only updates the device being configured, which may be null; any
         // other task replaces rangeTestTask and leaves that device unchanged.
         CONFIGURATION_ONGOING -> {
            withContext(Dispatchers.Main) {
               repo.configuringDevice.value = value.second
            }
         }
         else -> {
            withContext(Dispatchers.Main) {
               repo.rangeTestTask.value = value.first
            }
         }
      }
   }
}
