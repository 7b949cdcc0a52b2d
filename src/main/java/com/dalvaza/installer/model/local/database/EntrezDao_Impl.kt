package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.local.database.envoySystem.EntrezToken

/**
 * Implementation of EntrezDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class EntrezDao_Impl(__db: RoomDatabase) : EntrezDao {

    private val support = RoomDaoSupport(__db)

    override suspend fun insert(entrezToken: EntrezToken): Unit = support.async { support.insert(EntrezToken::class.java, listOf(entrezToken), "REPLACE").let { } }

    override fun getTokenFromSerialNumber(serialNumber: String): List<EntrezToken> = support.queryList("SELECT * FROM entrez_token WHERE serialNumber IS :serialNumber", EntrezToken::class.java, "serialNumber" to serialNumber)

    override fun getAllTokens(): List<EntrezToken> = support.queryList("SELECT * FROM entrez_token", EntrezToken::class.java)

    override suspend fun update(entrezToken: EntrezToken): Unit = support.async { support.update(EntrezToken::class.java, listOf(entrezToken), "ABORT").let { } }

    override suspend fun nukeTable(): Unit = support.async { support.execute("DELETE FROM entrez_token").let { } }

    override suspend fun deleteTokenWithSerialNumber(serialNumber: String): Unit = support.async { support.execute("DELETE FROM entrez_token WHERE serialNumber IS :serialNumber", "serialNumber" to serialNumber).let { } }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
