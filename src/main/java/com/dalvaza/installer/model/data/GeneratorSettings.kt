/*
 * Describes a generator's configuration as a Parcelable data class whose SerializedName keys tie
 * each property to a JSON field, with nested exercise, default state-of-charge and schedule
 * objects. The schedule nests three levels deep: Schedule holds Default entries, each Default
 * holds Days, and each Days holds Periods that carry a start, a duration and charge bounds. The
 * three LocalField properties have no SerializedName key.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.utils.toLowCase
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Property names do not always match their JSON keys: minGenEfficiency reads min_gen_loading_perc
 * and namplateRating reads name_plate_rating_wat. The nested config objects default to empty
 * instances rather than null, and the two percentage fields default to 100 and 5.
 */
@Parcelize
data class GeneratorSettings(
    @SerializedName("id") var id: String? = null,
    @SerializedName("manufacturer") var manufacturer: String? = null,
    @SerializedName("model") var model: String? = null,
    @SerializedName("max_cont_gen_amps") var maxContGenAmps: Float? = null,
    @SerializedName("max_gen_efficiency_perc") var maxGenEfficiency: Int? = 100,
    @SerializedName("min_gen_loading_perc") var minGenEfficiency: Int? = 5,
    @SerializedName("name_plate_rating_wat") var namplateRating: Float? = null,
    @SerializedName("gen_type") var generatorType: String? = null,
    @SerializedName("start_method") var startType: String? = null,
    @SerializedName("warm_up_mins") var warmUpMins: Int? = null,
    @SerializedName("cool_down_mins") var coolDownMins: Int? = null,
    @SerializedName("exercise_config") var exerciseConfig: ExerciseConfig? = ExerciseConfig(),
    @SerializedName("default_soc") var defaultSoc: DefaultSOC? = DefaultSOC(),
    @SerializedName("schedule") var schedule: Schedule? = Schedule(),
    @SerializedName("max_soc_before_quiet_time") var maxSocBeforeQuietTime: Boolean = false,
    @SerializedName("auto_start") var enableAutostart: Boolean = false,
    @SerializedName("charge_from_generator") var chargeFromGen: Boolean = true,
    @SerializedName("is_suspended") var isSuspended: Boolean = false,
    @SerializedName("status") var status: String = "",
    @LocalField
    var createdOffline: Boolean = false,
    @LocalField
    var updatedOffline: Boolean = false,
    @LocalField
    var deletedOfflineFrom: Long? = null,
    @SerializedName("control_type") var controlType: Int? = null,
) : Parcelable {

    // The safe call yields null when startType is null, so a missing start method gives false;
    // otherwise the toLowCase form of startType must equal "auto".
    fun isAutoGenerator(): Boolean =
        startType?.toLowCase() == "auto"

    // Maps freq_in_weeks to interval and start to time, and any of the four values may be null.
    @Parcelize
    data class ExerciseConfig(
        @SerializedName("freq_in_weeks") var interval: Int? = null,
        @SerializedName("start") var time: Int? = null,
        @SerializedName("duration") var duration: Int? = null,
        @SerializedName("day") var day: String? = null,
    ) : Parcelable

    // Holds start and stop thresholds, both nullable, and nothing here checks their order.
    @Parcelize
    data class DefaultSOC(
        @SerializedName("start_soc") var startSoc: Int? = null,
        @SerializedName("stop_soc") var stopSoc: Int? = null,
    ) : Parcelable

    // Both the list and each entry in it may be null, so readers must check both.
    @Parcelize
    data class Schedule(@SerializedName("default") var default: List<Default?>? = null) :
        Parcelable

    // Here start and end are strings, while Periods stores start as an Int.
    @Parcelize
    data class Default(
        @SerializedName("id") var id: String? = null,
        @SerializedName("start") var start: String? = null,
        @SerializedName("end") var end: String? = null,
        @SerializedName("days") var days: List<Days>? = null,
    ) : Parcelable

    @Parcelize
    data class Days(
        @SerializedName("id") var id: String? = null,
        @SerializedName("week_days") var weekDays: String? = null,
        @SerializedName("periods") var periods: List<Periods>? = null,
    ) : Parcelable

    // The setting value is a free string that nothing here checks.
    @Parcelize
    data class Periods(
        @SerializedName("id") var id: String? = null,
        @SerializedName("start") var start: Int? = null,
        @SerializedName("duration") var duration: Int? = null,
        @SerializedName("start_soc") var startSoc: Int? = null,
        @SerializedName("stop_soc") var stopSoc: Int? = null,
        @SerializedName("setting") var setting: String? = null,
    ) : Parcelable
}
