/*
 * Queues events in dalvaza_events and returns those with a positive siteId, oldest first. Events
 * are deleted in batches once handled, and updateSiteId moves queued events from one siteId to
 * another.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvaza.installer.model.data.DalvazaEvent

/**
 * DAO for queued dalvaza_events rows.
 */
@Dao
interface DalvazaEventsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dalvazaEvents: List<DalvazaEvent>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dalvazaEvent: DalvazaEvent)

    @Delete
    fun deleteEvents(dalvazaEvents: List<DalvazaEvent>)

    /**
     * Rows with siteId 0 or below stay queued until updateSiteId gives them a positive id. ORDER
     * BY on the TEXT timestamp sorts as strings, not as dates.
     */
    @Query("SELECT * FROM dalvaza_events WHERE siteId > 0 ORDER BY timestamp")
    fun getAllEventsForValidSiteId(): List<DalvazaEvent>

    @Query(
        "UPDATE dalvaza_events SET siteId = :newSiteId " +
            "WHERE siteId IS :oldSiteId"
    )
    /**
     * IS behaves like = for these non-null Long arguments, and every matching row is rewritten.
     * For example, updateSiteId(0, 42) moves all rows with siteId 0 to 42, which makes them
     * visible to getAllEventsForValidSiteId.
     */
    fun updateSiteId(oldSiteId: Long, newSiteId: Long)
}
