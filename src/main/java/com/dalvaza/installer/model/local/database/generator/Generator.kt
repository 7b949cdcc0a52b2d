/*
 * Stores one generator's settings as a Room row in the "generators" table, keyed by sysId, so each
 * sysId holds at most one generator. convert copies a GeneratorSettings into a new row, and get
 * builds a GeneratorSettings back from a row's fields. The three @LocalField fields hold offline
 * create, update and delete markers, which GeneratorDao reads to filter and list rows.
 */
package com.dalvaza.installer.model.local.database.generator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.GeneratorSettings

@Entity(tableName = "generators")
class Generator {
    /**
     * convert never sets this key, so it stays 0 unless the caller assigns it before the row is
     * written.
     */
    @PrimaryKey
    var sysId: Long = 0
    var id: String? = null
    var manufacturer: String? = null
    var model: String? = null
    var maxContGenAmps: Float? = null
    /**
     * These defaults of 100 and 0 apply only to rows built directly; convert overwrites both with
     * the source values, even when those are null.
     */
    var maxGenEfficiency: Int? = 100
    var minGenEfficiency: Int? = 0
    var namplateRating: Float? = null
    var coolDownMins: Int? = 0
    var generatorType: String? = null
    var startType: String? = null
    var warmUpMins: Int? = null
    /**
     * Starts as an object with four null fields rather than null. convert always replaces it with
     * a new object, so it is never null after convert.
     */
    var exerciseConfig: GeneratorSettings.ExerciseConfig? = GeneratorSettings.ExerciseConfig(null, null, null, null)
    var defaultSoc: GeneratorSettings.DefaultSOC? = GeneratorSettings.DefaultSOC(null, null)
    var isSuspended: Boolean = false
    /**
     * Non-null and empty by default, unlike most of the other columns.
     */
    var status: String = ""
    var maxSocBeforeQuietTime: Boolean = false
    var enableAutostart: Boolean = false
    var chargeFromGen: Boolean = false
    var schedule: GeneratorSettings.Schedule? = GeneratorSettings.Schedule(null)
    var controlType: Int? = null

    /**
     * GeneratorDao matches this column with IS against a default of null, so rows left at null are
     * the ones its default lookups return.
     */
    @LocalField
    var deletedOfflineFrom: Long? = null

    @LocalField
    var createdOffline: Boolean = false

    @LocalField
    var updatedOffline: Boolean = false

    companion object {
        fun convert(gen: GeneratorSettings):Generator{
            return Generator().apply {
                id = gen.id
                manufacturer = gen.manufacturer
                model = gen.model
                maxContGenAmps = gen.maxContGenAmps
                maxGenEfficiency = gen.maxGenEfficiency
                minGenEfficiency = gen.minGenEfficiency
                namplateRating = gen.namplateRating
                generatorType = gen.generatorType
                startType = gen.startType
                warmUpMins = gen.warmUpMins
                coolDownMins = gen.coolDownMins
                // Builds a fresh ExerciseConfig rather than sharing the source's. A null
                // gen.exerciseConfig still yields an object, with all four fields null.
                exerciseConfig = GeneratorSettings.ExerciseConfig(
                    gen.exerciseConfig?.interval,
                    gen.exerciseConfig?.time,
                    gen.exerciseConfig?.duration,
                    gen.exerciseConfig?.day,
                )
                // Same pattern as exerciseConfig: a null source gives a DefaultSOC with both
                // values null.
                defaultSoc = GeneratorSettings.DefaultSOC(
                    gen.defaultSoc?.startSoc,
                    gen.defaultSoc?.stopSoc
                )
                // Assigned as the same object, unlike the two fields above, so later changes to it
                // show through both.
                schedule = gen.schedule
                maxSocBeforeQuietTime = gen.maxSocBeforeQuietTime
                enableAutostart = gen.enableAutostart
                chargeFromGen = gen.chargeFromGen
                isSuspended = gen.isSuspended
                status = gen.status
                deletedOfflineFrom = gen.deletedOfflineFrom
                updatedOffline = gen.updatedOffline
                createdOffline = gen.createdOffline
                controlType = gen.controlType
            }
        }
    }

    fun get():GeneratorSettings {
        // Arguments are passed by position, so their order must match the GeneratorSettings
        // constructor. For example, createdOffline comes before updatedOffline here, though
        // convert assigns them in the other order.
        return GeneratorSettings(
            id, manufacturer, model, maxContGenAmps, maxGenEfficiency, minGenEfficiency,
            namplateRating, generatorType, startType, warmUpMins, coolDownMins, exerciseConfig,
            defaultSoc, schedule, maxSocBeforeQuietTime, enableAutostart, chargeFromGen,
            isSuspended, status, createdOffline, updatedOffline, deletedOfflineFrom, controlType
        )
    }
}
