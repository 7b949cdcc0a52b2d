/*
 * Refills and reads name_plate_rating: delete all rows, insert a new list, then look up a row by
 * country.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dalvaza.installer.model.data.NamePlateRating

@Dao
interface NamePlateRatingDao {
    /**
     * Uses Room's default ABORT strategy on id, so the table is cleared before a list with stored
     * ids is inserted again.
     */
    @Insert
    suspend fun insertNamePlateRating(gridConnectionOptions : List<NamePlateRating>)

    /**
     * country is not a key, so several rows may match. Room returns the first one for a
     * single-object result, or null when none matches.
     */
    @Query("SELECT * FROM name_plate_rating WHERE country = :country")
    fun getNamePlateRatingForCountry(country: String) : NamePlateRating?
    @Query("DELETE FROM name_plate_rating")
    suspend fun deleteAllNamePlateRating()
}
