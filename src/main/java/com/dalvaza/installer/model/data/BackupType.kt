/*
 * Pairs a backup type code with a subtype, which defaults to 0.
 */
package com.dalvaza.installer.model.data

data class BackupType(
    val type: Int,
    val subType: Int = 0
)
