/*
 * Wraps a list of GeneratorSettings.Default entries, where both the list and its items may be
 * null.
 */
package com.dalvaza.installer.model.local.database.generator

import com.dalvaza.installer.model.data.GeneratorSettings

data class Schedule(
    var default: List<GeneratorSettings.Default?>? = null,
)
