package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.SiteWisePreferenceData

/**
 * Implementation of SitePreferenceDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class SitePreferenceDao_Impl(__db: RoomDatabase) : SitePreferenceDao {

    private val support = RoomDaoSupport(__db)

    override suspend fun insertSiteWisePreferenceData(siteWisePreferenceData: SiteWisePreferenceData): Unit = support.async { support.insert(SiteWisePreferenceData::class.java, listOf(siteWisePreferenceData), "REPLACE").let { } }

    override suspend fun updateSiteWisePreferenceData(siteWisePreferenceData: SiteWisePreferenceData): Int = support.async { support.update(SiteWisePreferenceData::class.java, listOf(siteWisePreferenceData), "REPLACE") }

    override suspend fun fetchSiteWisePreferenceData(systemId: Long): SiteWisePreferenceData? = support.async { support.queryOne("SELECT * FROM SiteWisePreference WHERE systemId = :systemId", SiteWisePreferenceData::class.java, "systemId" to systemId) }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
