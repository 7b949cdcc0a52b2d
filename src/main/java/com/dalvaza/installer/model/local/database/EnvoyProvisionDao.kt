/*
 * Stores provisioning details per envoy serialNumber in envoy_provision. It looks them up singly
 * with LIKE or for several serials with IN, and deletes them by entity.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail

@Dao
interface EnvoyProvisionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(envoyProvisionDetail: EnvoyProvisionDetail)

    /**
     * Returns null when no row matches. LIKE is case-insensitive for ASCII and treats % and _ as
     * wildcards. Rows kept from version 1 carry siteId -1.
     */
    @Query("SELECT * FROM envoy_provision WHERE serialNumber LIKE :envoySerialNumber")
    fun getProvisionDetails(envoySerialNumber: String): EnvoyProvisionDetail?

    @Query("SELECT * FROM envoy_provision WHERE serialNumber IN (:envoySerialNumber)")
    fun getProvisionsDetails(envoySerialNumber: List<String>): List<EnvoyProvisionDetail>?

    @Delete
    fun deleteProvisionData(provisionDetail: EnvoyProvisionDetail)
}
