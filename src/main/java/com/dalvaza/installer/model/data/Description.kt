/*
 * Holds one required text for each of six language codes.
 */
package com.dalvaza.installer.model.data

data class Description(
    val de: String,
    val en: String,
    val es: String,
    val fr: String,
    val it: String,
    val nl: String
)
