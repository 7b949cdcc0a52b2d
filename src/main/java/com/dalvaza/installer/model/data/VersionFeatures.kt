/*
 * Feature strings per language; any language list may be null.
 */
package com.dalvaza.installer.model.data

data class VersionFeatures(
    val de: List<String>?,
    val en: List<String>?,
    val es: List<String>?,
    val fr: List<String>?,
    val it: List<String>?,
    val nl: List<String>?
)
