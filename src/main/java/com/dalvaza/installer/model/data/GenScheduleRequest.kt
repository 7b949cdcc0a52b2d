/*
 * Bundles exercise, default SOC and schedule settings under the JSON keys Gson uses. Each starts
 * as a GeneratorSettings object built with all-null arguments.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

class GenScheduleRequest {

    @SerializedName("exercise_config")
    var exerciseConfig = GeneratorSettings.ExerciseConfig(null, null, null, null)

    @SerializedName("default_soc")
    var defaultSoc = GeneratorSettings.DefaultSOC(null, null)

    @SerializedName("schedule")
    var schedule = GeneratorSettings.Schedule(null)

}
