package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.local.database.RoomDaoSupport
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio

/**
 * Implementation of FirebaseZalleRioDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class FirebaseZalleRioDao_Impl(__db: RoomDatabase) : FirebaseZalleRioDao {

    private val support = RoomDaoSupport(__db)

    override suspend fun insert(zalleRio: FirebaseZalleRio): Unit = support.async { support.insert(FirebaseZalleRio::class.java, listOf(zalleRio), "REPLACE").let { } }

    override suspend fun getByCountry(country: String): FirebaseZalleRio? = support.async { support.queryOne("SELECT * FROM firebaseZalleRio  WHERE country LIKE :country LIMIT 1", FirebaseZalleRio::class.java, "country" to country) }

    override suspend fun deleteAll(): Unit = support.async { support.execute("DELETE FROM firebaseZalleRio").let { } }

    override suspend fun getAll(): List<FirebaseZalleRio> = support.async { support.queryList("SELECT * FROM firebaseZalleRio", FirebaseZalleRio::class.java) }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
