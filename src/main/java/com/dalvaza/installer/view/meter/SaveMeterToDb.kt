/*
 * Saves or updates the meter in the database under the activity's system id, and writes nothing
 * when the system or its id is null.
 */
package com.dalvaza.installer.view.meter

import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil

suspend fun ConsumptionMeterConfigActivity.saveMeterToDb(
    currentMeter: Meter,
    dbHelper: DatabaseHelper
) {
    system?.systemId?.let {
        DatabaseUtil.saveOrUpdateMeterToDb(dbHelper, currentMeter, it)
    }
}
