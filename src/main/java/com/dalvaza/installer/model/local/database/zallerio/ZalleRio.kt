/*
 * Room entity for the grid_profile table that mirrors GridProfilesResponse.ZalleRio and can be
 * built from it and turned back into it. Its list fields are wrapped in StringConverterInternal,
 * the type StringListTypeConverter maps to and from a JSON string. get() builds the response model
 * from a stored row, and the companion convert overloads build a new entity from a response or
 * copy an existing entity. The version is held as a String and is wrapped in Version only when
 * get() runs.
 */
package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.GridProfilesResponse

@Entity(tableName = "grid_profile")
class ZalleRio() {

    /**
     * Primary key; ZalleRioDao inserts use REPLACE, so a row with the same id is overwritten.
     */
    @PrimaryKey
    var id: String = ""
    var countries: StringConverterInternal? = null
    var created: String? = null
    var description: String? = null
    var envoyType: String? = null
    var name: String? = null
    var states: StringConverterInternal? = null
    var stateNames: StringConverterInternal? = null
    var updated: String? = null
    var version: String? = null
    var isEnsemble1Compatible: Boolean = false
    var isCommon: Boolean = false

    /**
     * Ignored by Room, so it is never stored and is null on every row loaded from the table.
     */
    @Ignore
    var headerTitle: String? = null


    /**
     * Null wrappers become null lists, and the possibly null version string is passed to Version
     * as it is.
     */
    fun get(): GridProfilesResponse.ZalleRio {
        return GridProfilesResponse.ZalleRio(
            countries = countries?.dataset,
            created = created,
            description = description,
            envoyType = envoyType,
            id = id,
            name = name,
            states = states?.dataset,
            state_names = stateNames?.dataset,
            updated = updated,
            version = Version(version),
            isEnsemble1Compatible = isEnsemble1Compatible,
            isCommon = isCommon,
        )
    }


    /**
     * Example: name "X" with version "2" gives "X (2)"; with no version it gives name alone, which
     * may itself be null.
     */
    fun getProfileNameWithVersion(): String? {
        return (version?.let {
            "$name ($version)"
        } ?: name)
    }

    companion object {


        /**
         * Always creates the wrappers, so a null list in the response becomes a wrapper whose
         * dataset is null, not a null field; version takes the string form of the response's
         * Version.
         */
        fun convert(grid: GridProfilesResponse.ZalleRio): ZalleRio {
            return ZalleRio().also {
                it.id = grid.id
                it.countries = StringConverterInternal(grid.countries)
                it.created = grid.created
                it.description = grid.description
                it.envoyType = grid.envoyType
                it.name = grid.name
                it.states = StringConverterInternal(grid.states)
                it.stateNames = StringConverterInternal(grid.state_names)
                it.updated = grid.updated
                it.version = grid.version.toString()
                it.isEnsemble1Compatible = grid.isEnsemble1Compatible
                it.isCommon = grid.isCommon
            }
        }


        /**
         * Copies field by field, but the list wrappers are the same objects as in the source, so
         * changing a wrapper changes both entities; headerTitle is not copied.
         */
        fun convert(grid: ZalleRio): ZalleRio {
            return ZalleRio().also {
                it.id = grid.id
                it.countries = grid.countries
                it.created = grid.created
                it.description = grid.description
                it.envoyType = grid.envoyType
                it.name = grid.name
                it.states = grid.states
                it.stateNames = grid.stateNames
                it.updated = grid.updated
                it.version = grid.version.toString()
                it.isEnsemble1Compatible = grid.isEnsemble1Compatible
                it.isCommon = grid.isCommon
            }
        }
    }
}
