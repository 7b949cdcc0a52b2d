/*
 * Weekday group with its list of periods, all fields nullable.
 */
package com.dalvaza.installer.model.local.database.generator

data class Days(
    var id: String? = null,
    var weekDays: String? = null,
    var periods: MutableList<Periods>? = null,
)
