/*
 * Room row for one site event, timestamped as text when constructed; getEventLog converts it into
 * an EventLog.
 */
package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.utils.DateUtils
import java.util.Date
import java.util.Locale

@Entity(tableName = "dalvaza_events")
data class DalvazaEvent(
    var siteId: Long,
    var eventId: String,
    var eventParam: String? = null,
    val timestamp: String = DateUtils.DateFormat.get("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).format(
        (Date())
    ),
    @PrimaryKey(autoGenerate = true) val uid: Long = 0,
) {
    /**
     * userId comes from the caller, since the row stores none; eventParam is parsed via
     * DalvazaEventParam.from.
     */
    fun getEventLog(userId: Long): EventLog {
        return EventLog(
            siteId, eventId, DalvazaEventParam.from(eventParam), timestamp, userId
        )
    }
}
