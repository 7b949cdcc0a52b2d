/*
 * Schedule with start, end and per-day entries, all fields nullable.
 */
package com.dalvaza.installer.model.local.database.generator

data class Default(
    var id: String? = null,
    var start: String? = null,
    var end: String? = null,
    var days: MutableList<Days>? = null,
)
