package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.devices.EnArray as Array

/**
 * Task for persisting an array assignment to the local database as not saved in the cloud.
 *
 * This class calls the repository method that handles the actual database work.
 *
 * @property microInverterAndArrayRepo Repository containing the local database save method
 * @property context Android context for database access
 * @property arrayId ID of the array to update
 * @property envoySerialNumber Serial number of the envoy to associate with the array
 * @property currentArray The array object being modified
 * @property systemId The system ID to associate with this array
 */
class AssignArraySaveTask(
    private val microInverterAndArrayRepo: MicroInverterAndArrayRepo,
    private val context: Context,
    private val arrayId: Int,
    private val envoySerialNumber: String,
    private val currentArray: Array,
    private val systemId: Long
) {
    /**
     * Hard-codes online = false, so every save through this task marks the array updatedOffline =
     * true; it performs no network call of its own.
     */
    suspend operator fun invoke() {
        microInverterAndArrayRepo.saveArrayAssignmentLocally(
            context,
            arrayId,
            false,
            envoySerialNumber,
            currentArray,
            systemId
        )
    }
}
