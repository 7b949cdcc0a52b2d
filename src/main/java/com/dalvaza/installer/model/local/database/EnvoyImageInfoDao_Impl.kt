package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry

/**
 * Implementation of EnvoyImageInfoDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class EnvoyImageInfoDao_Impl(__db: RoomDatabase) : EnvoyImageInfoDao {

    private val support = RoomDaoSupport(__db)

    override fun insert(envoyImage: EnvoyImgInfoEntry): Unit = support.insert(EnvoyImgInfoEntry::class.java, listOf(envoyImage), "REPLACE").let { }

    override fun insertAll(envoyImages: List<EnvoyImgInfoEntry>): Unit = support.insert(EnvoyImgInfoEntry::class.java, envoyImages, "REPLACE").let { }

    override fun getAllEnvoyImages(): List<EnvoyImgInfoEntry> = support.queryList("SELECT * FROM envoy_image_info ", EnvoyImgInfoEntry::class.java)

    override fun getEnvoyImgInfo(name: String, devicePartNumber: String, md5Digest: String, buildTime: Long): EnvoyImgInfoEntry? = support.queryOne("SELECT * FROM envoy_image_info WHERE name LIKE :name AND devicePartNumber LIKE :devicePartNumber AND md5Digest LIKE :md5Digest AND buildTime = :buildTime LIMIT 1", EnvoyImgInfoEntry::class.java, "name" to name, "devicePartNumber" to devicePartNumber, "md5Digest" to md5Digest, "buildTime" to buildTime)

    override fun getEnvoyImgInfo(devicePartNumber: String, buildTime: Long): List<EnvoyImgInfoEntry> = support.queryList("SELECT * FROM envoy_image_info WHERE devicePartNumber LIKE :devicePartNumber AND buildTime = :buildTime", EnvoyImgInfoEntry::class.java, "devicePartNumber" to devicePartNumber, "buildTime" to buildTime)

    override fun getAllEnvoyImageInfo(): List<EnvoyImgInfoEntry> = support.queryList("SELECT * FROM envoy_image_info ", EnvoyImgInfoEntry::class.java)

    override suspend fun insertInfo(envoyImage: EnvoyImgInfoEntry): Unit = support.async { support.insert(EnvoyImgInfoEntry::class.java, listOf(envoyImage), "REPLACE").let { } }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
