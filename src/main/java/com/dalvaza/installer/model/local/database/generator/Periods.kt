/*
 * Plain holder for a period's start, duration, SOC bounds and setting, with every field nullable.
 */
package com.dalvaza.installer.model.local.database.generator

data class Periods(
    var id: String? = null,
    var start: Int? = null,
    var duration: Int? = null,
    var startSoc: Int? = null,
    var stopSoc: Int? = null,
    var setting: String? = null,
)
