/*
 * Nullable interval, time, duration and day settings, stored as JSON by ExerciseConfigConverter.
 */
package com.dalvaza.installer.model.local.database.generator

data class ExerciseConfig(
    var interval: Int? = null,
    var time: Int? = null,
    var duration: Int? = null,
    var day: String? = null
)
