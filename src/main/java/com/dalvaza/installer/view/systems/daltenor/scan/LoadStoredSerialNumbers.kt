package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up which of the serial numbers are already stored locally in the DB
internal suspend fun loadStoredSerialNumbers(
    fragment: AddDeviceSerialNumbersFragment,
    serialNumbers: List<String>,
    systemId: Long
) {
    val databaseUtil = SystemHelpers.createDatabaseUtil(Unit)
    // Only the first element of the returned pair is used.
    val serialNumber = databaseUtil.isLocallyStoredAsync(
        fragment.context, serialNumbers, fragment.type, systemId
    ).first

    // checkStoredSerialNumbers updates the fragment, so it runs on the main thread.
    withContext(Dispatchers.Main) {
        checkStoredSerialNumbers(fragment, serialNumber)
    }
}
