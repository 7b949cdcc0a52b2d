/*
 * Room DAO for the firebaseZalleRio table, whose inserts replace clashing rows and whose reads
 * return one row by country, every row, or clear the table.
 */
package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio

@Dao
interface FirebaseZalleRioDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(zalleRio: FirebaseZalleRio)

    /**
     * LIKE lets % and _ in country act as wildcards, and LIMIT 1 returns the first match or null
     * when none exists.
     */
    @Query("SELECT * FROM firebaseZalleRio  WHERE country LIKE :country LIMIT 1")
    @Transaction
    suspend fun getByCountry(country: String): FirebaseZalleRio?


    @Query("DELETE FROM firebaseZalleRio")
    suspend fun deleteAll()

    @Query("SELECT * FROM firebaseZalleRio")
    suspend fun getAll(): List<FirebaseZalleRio>


}
