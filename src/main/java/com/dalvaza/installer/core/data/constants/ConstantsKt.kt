/*
 * Adds a String extension that lowercases text using the device's default locale.
 */
@file:JvmName("ConstantsKt")

package com.dalvaza.installer.core.data.constants

import java.util.Locale

fun String.toLowCase(): String {
    return this.lowercase(Locale.getDefault())

}
