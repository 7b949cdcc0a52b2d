/*
 * Stores one token per serial number in entrez_token, where serialNumber is the primary key.
 * Lookups are blocking, while insert, update and the deletes suspend.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dalvaza.installer.model.local.database.envoySystem.EntrezToken

@Dao
interface EntrezDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entrezToken: EntrezToken)

    /**
     * Returns a list, but serialNumber is the primary key, so the list holds at most one token. An
     * empty list means no token is stored for that serial.
     */
    @Query("SELECT * FROM entrez_token WHERE serialNumber IS :serialNumber")
    @Transaction
    fun getTokenFromSerialNumber(serialNumber: String): List<EntrezToken>

    @Query("SELECT * FROM entrez_token")
    fun getAllTokens(): List<EntrezToken>

    @Update
    suspend fun update(entrezToken: EntrezToken)

    @Query("DELETE FROM entrez_token")
    suspend fun nukeTable()

    @Query("DELETE FROM entrez_token WHERE serialNumber IS :serialNumber")
    suspend fun deleteTokenWithSerialNumber(serialNumber: String)
}
