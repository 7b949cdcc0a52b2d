/*
 * Caches envoy image metadata in envoy_image_info through replacing inserts. Lookups run by name,
 * part number, digest and build time, or by part number and build time alone.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry

@Dao
interface EnvoyImageInfoDao {

    /**
     * REPLACE deletes a stored row that collides on the table's primary key or a unique index,
     * then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(envoyImage: EnvoyImgInfoEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(envoyImages: List<EnvoyImgInfoEntry>)

    @Query("SELECT * FROM envoy_image_info ")
    fun getAllEnvoyImages(): List<EnvoyImgInfoEntry>

    /**
     * Each text argument is matched with LIKE, so matching is case-insensitive for ASCII and any %
     * or _ acts as a wildcard. buildTime must be equal, and LIMIT 1 returns the first match, or
     * null when none exists.
     */
    @Query("SELECT * FROM envoy_image_info WHERE name LIKE :name AND devicePartNumber LIKE :devicePartNumber AND md5Digest LIKE :md5Digest AND buildTime = :buildTime LIMIT 1")
    fun getEnvoyImgInfo(
        name: String,
        devicePartNumber: String,
        md5Digest: String,
        buildTime: Long
    ): EnvoyImgInfoEntry?

    @Query("SELECT * FROM envoy_image_info WHERE devicePartNumber LIKE :devicePartNumber AND buildTime = :buildTime")
    fun getEnvoyImgInfo(devicePartNumber: String, buildTime: Long): List<EnvoyImgInfoEntry>

    @Query("SELECT * FROM envoy_image_info ")
    fun getAllEnvoyImageInfo(): List<EnvoyImgInfoEntry>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInfo(envoyImage: EnvoyImgInfoEntry)
}
