package com.dalvaza.installer.di

import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao

/**
 * This module provides Dao required by the system
 */

object DaoModule {

    /**
     * The DAO belongs to the given DatabaseHelper, so it uses that database's instance.
     */
    fun provideSelreRoDao(databaseHelper: DatabaseHelper): SelreRoDao {
        return databaseHelper.selreRoDao()
    }
}
