/*
 * One text in six languages, each a required string.
 */
package com.dalvaza.installer.model.data

data class Title(
    val de: String,
    val en: String,
    val es: String,
    val fr: String,
    val it: String,
    val nl: String
)
