package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class DeleteRequestedDeviceTask(
   private val databaseHelper: DatabaseHelper,
   private val device: RangeTestDevice,
   private val repo: RangeTestRepo,
) {

   /**
    * Delete the selected device from the DB
    * Remove the device from the available device list if it is there and notify its observers
    * Finally fetch the requested devices again and add it to the requested devices array.
    */
   @Suppress("DuplicatedCode")
   suspend fun run() {
      // The database delete finishes before the main-thread updates, so the requested list re-read
      // below no longer holds the device.
      databaseHelper.rangeTestDao().delete(device)
      with(repo) {
         withContext(Dispatchers.Main) {
            if (availableDevices.value?.contains(device) == true) {
               // Removing from the list in place does not notify observers, so they are notified
               // explicitly.
               availableDevices.value?.remove(device)
               availableDevices.notifyObserver()
            }
            // The requested list is rebuilt from the database instead of being edited in memory.
            getRequestedDevice(databaseHelper)
            Timber.i("Requested devices size is %d", requestedDevices.value?.size)
         }
      }

   }
}
