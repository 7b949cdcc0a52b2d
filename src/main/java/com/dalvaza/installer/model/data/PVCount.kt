/*
 * Holds a PV type label, its count and an optional spinner adapter.
 */
package com.dalvaza.installer.model.data

import android.widget.ArrayAdapter

data class PVCount(
    var type: String,
    var count: Int,
    val spinnerAdapter: ArrayAdapter<String>? = null
)
