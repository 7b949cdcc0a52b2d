/*
 * Saves a batch of range-test devices to the database, then on the main thread merges them into
 * the repo's requested list, reloads that list through getRequestedDevice and sets
 * isDevicesSavedToDb to true.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class AddRequestedDevicesTask(
   private val repo: RangeTestRepo,
   private val devices: List<RangeTestDevice>,
   private val databaseHelper: DatabaseHelper,
) {
   /**
    * Inserts devices into the DB, at the end adds the devices to the memory list
    */
   suspend fun run() {
      val dao = databaseHelper.rangeTestDao()
      with(repo) {
         dao.insertAll(devices)

         withContext(Dispatchers.Main) {
            // A null value starts an empty list; otherwise the current list is changed in place,
            // and each device it already contains by equality is skipped.
            val requestedDeviceList = requestedDevices.value ?: arrayListOf()

            devices.forEach {
               if (!requestedDeviceList.contains(it)) {
                  requestedDeviceList.add(it)
                  requestedDevices.value = requestedDeviceList
               }
            }
            getRequestedDevice(databaseHelper)
            isDevicesSavedToDb.value = true
            Timber.i("Requested devices size is %d", requestedDevices.value?.size)
         }
      }
   }
}
