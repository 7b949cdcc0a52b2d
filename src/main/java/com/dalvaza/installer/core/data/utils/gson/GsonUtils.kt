/*
 * Helpers that read a field's LocalField annotation and return its deserialization or
 * serialization skip flag, or false when that annotation is absent.
 */
package com.dalvaza.installer.core.data.utils.gson

import com.google.gson.FieldAttributes

object GsonUtils {

    fun shouldSkipFieldDeserialization(f: FieldAttributes): Boolean {
        f.annotations.forEach {
            if (it.annotationClass == LocalField::class) {
                // The first LocalField found decides the result, and later annotations are not
                // checked.
                return (it as LocalField).shouldSkipDeserialization
            }
        }
        return false
    }

    fun shouldSkipFieldSerialization(f: FieldAttributes): Boolean {
        f.annotations.forEach {
            if (it.annotationClass == LocalField::class) {
                return (it as LocalField).shouldSkipSerialization
            }
        }
        return false
    }
}
