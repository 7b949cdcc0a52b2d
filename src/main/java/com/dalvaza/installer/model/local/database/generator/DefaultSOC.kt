/*
 * Nullable startSoc and stopSoc integers, stored through DefaultSocConverter.
 */
package com.dalvaza.installer.model.local.database.generator

data class DefaultSOC(
    var startSoc: Int? = null,
    var stopSoc: Int? = null
)
