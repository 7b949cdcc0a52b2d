/*
 * Wraps a nullable string list so it is stored as JSON.
 */
package com.dalvaza.installer.model.local.database.zallerio

data class StringConverterInternal(
    val dataset: ArrayList<String>? = null
)
