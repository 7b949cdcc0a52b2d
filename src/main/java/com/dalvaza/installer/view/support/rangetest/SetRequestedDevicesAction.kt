/*
 * Sets the repo's requested devices to the given list, replacing whatever it held before.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice

internal class SetRequestedDevicesAction(
   private val tempList: ArrayList<RangeTestDevice>,
   private val repo: RangeTestRepo
) {
   /**
    * Set the Requested Device Array List
    */
   fun run() {
      repo.requestedDevices.value = tempList
   }
}
