/*
 * Records envoy upgrade requests in envoy_upgrade_request, updates them in place and lists them by
 * their status text.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvaza.installer.model.data.EnvoyUpgradeRequest

@Dao
interface EnvoyUpgradeRequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(envoyUpgradeRequest: EnvoyUpgradeRequest)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(envoyUpgradeRequest: EnvoyUpgradeRequest)

    /**
     * LIKE makes the status match case-insensitive for ASCII, and any % or _ acts as a wildcard.
     */
    @Query("SELECT * FROM envoy_upgrade_request WHERE requestStatus LIKE :requestStatus")
    fun getRequests(requestStatus: String): List<EnvoyUpgradeRequest>
}
