package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.local.database.RoomDaoSupport

/**
 * Implementation of ZalleRioDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class ZalleRioDao_Impl(__db: RoomDatabase) : ZalleRioDao {

    private val support = RoomDaoSupport(__db)

    override fun insertAll(gridProfiles: List<ZalleRio>): Unit = support.insert(ZalleRio::class.java, gridProfiles, "REPLACE").let { }

    override suspend fun insertAllGridProfiles(gridProfiles: List<ZalleRio>): Unit = support.async { support.insert(ZalleRio::class.java, gridProfiles, "REPLACE").let { } }

    override fun deleteZalleRio(item: ZalleRio): Unit = support.delete(ZalleRio::class.java, listOf(item)).let { }

    override fun insert(note: ZalleRio): Unit = support.insert(ZalleRio::class.java, listOf(note), "REPLACE").let { }

    override fun getZalleRioById(id: String): ZalleRio? = support.queryOne("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1", ZalleRio::class.java, "id" to id)

    override suspend fun getZalleRioByThisId(id: String): ZalleRio? = support.async { support.queryOne("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1", ZalleRio::class.java, "id" to id) }

    override fun getAllGridProfiles(): List<ZalleRio> = support.queryList("SELECT * FROM grid_profile ", ZalleRio::class.java)

    override suspend fun getAllZalleRioList(): List<ZalleRio> = support.async { support.queryList("SELECT * FROM grid_profile ", ZalleRio::class.java) }

    override suspend fun getSingleZalleRioById(id: String): ZalleRio? = support.async { support.queryOne("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1", ZalleRio::class.java, "id" to id) }

    override suspend fun getEnsembleOneCompatibleZalleRioList(): List<ZalleRio> = support.async { support.queryList("SELECT * FROM grid_profile  WHERE isEnsemble1Compatible  = 1", ZalleRio::class.java) }

    override fun getGridProfiles(): List<ZalleRio> = support.queryList("SELECT * FROM grid_profile ", ZalleRio::class.java)

    override fun getZalleRioByEnsembleOneCompatible(): List<ZalleRio> = support.queryList("SELECT * FROM grid_profile  WHERE isEnsemble1Compatible = 1", ZalleRio::class.java)

    override suspend fun deleteAll(): Unit = support.async { support.execute("DELETE FROM grid_profile").let { } }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
