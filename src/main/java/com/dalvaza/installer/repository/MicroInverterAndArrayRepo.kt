package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.InverterSummery
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the LiveData that array fetch results and array assignment status are published through;
 * assignment itself is persisted by saveArrayAssignmentLocally.
 */
class MicroInverterAndArrayRepo: SelroBexBaseRepo() {
    var microInverterSummery = MutableLiveData<InverterSummery>()
    var arrays = MutableLiveData<ArrayList<Array>>()

    /**
     * Saves or updates array assignment details locally in the database.
     *
     * This method updates the array record with envoy details and offline status.
     * If the array doesn't exist in the database, it creates a new record with the provided details.
     * This method runs on the IO dispatcher to ensure it doesn't block the main thread.
     *
     * @param context Android context for accessing database
     * @param arrayId ID of the array to update or create
     * @param online Flag indicating if the update was successful in cloud
     * @param envoySerialNumber Serial number of the envoy associated with the array
     * @param currentArray The current array object that will be used if a new record needs to be created
     * @param sysId System ID to associate with this array
     */
    suspend fun saveArrayAssignmentLocally(
        context: Context?,
        arrayId: Int,
        online: Boolean,
        envoySerialNumber: String?,
        currentArray: Array,
        sysId: Long
    ) {
        // The withContext switch is kept even though both callers already launch on IO, so a call
        // from the main thread still does the database work off it.
        withContext(Dispatchers.IO) {
            // A null context makes the whole save a silent no-op, with no error reported to the
            // caller.
            context?.let { ctx ->
                val systemDao = DatabaseHelper.getInstance(ctx)?.systemDao()
                systemDao?.let { dao ->
                    // First try to fetch the array
                    val fetchedArray = dao.fetchArray(arrayId)
                    // An existing row wins over currentArray: only envoy, offline flag and system
                    // ID are overwritten, so other locally stored fields survive.
                    if (fetchedArray != null) {
                        // Update the existing array
                        fetchedArray.provisionedEnvoy = envoySerialNumber
                        // The flag is the inverse of online, so a failed or skipped cloud call
                        // leaves updatedOffline true.
                        fetchedArray.updatedOffline = !online
                        fetchedArray.systemId = sysId
                        dao.updateArray(fetchedArray)
                    } else {
                        // If the array with the given arrayId doesn't exist, create and insert a new one
                        currentArray.provisionedEnvoy = envoySerialNumber
                        currentArray.updatedOffline = !online
                        currentArray.systemId = sysId
                        dao.storeArrays(listOf(currentArray))
                    }
                }
            }
        }
    }
}
