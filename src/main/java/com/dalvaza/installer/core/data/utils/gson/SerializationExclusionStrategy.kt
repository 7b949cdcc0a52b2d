package com.dalvaza.installer.core.data.utils.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Gson exclusion strategy that inspects fields on classes and
 * excludes fields that are annotated with [LocalField] whose
 * shouldSkipSerialization() returns true.
 */
class SerializationExclusionStrategy : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val field = f.getAnnotation(LocalField::class.java)
        // Unannotated fields give null, which is not equal to true, so they are serialized; only
        // a true return excludes the field.
        return field?.shouldSkipSerialization == true
    }

    /**
     * Classes are never excluded; only fields are filtered.
     */
    override fun shouldSkipClass(clazz: Class<*>?): Boolean = false

}
