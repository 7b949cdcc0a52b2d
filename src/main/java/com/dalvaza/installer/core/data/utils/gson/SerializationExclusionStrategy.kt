package com.dalvaza.installer.core.data.utils.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Gson exclusion strategy that inspects fields on classes and
 * excludes fields that are annotated with [LocalField] whose
 * shouldSkipSerialization() returns false.
 */
class SerializationExclusionStrategy : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val field = f.getAnnotation(LocalField::class.java)
        // Unannotated fields give null, which is not equal to false, so they are serialized; only
        // a false return excludes the field.
        return field?.shouldSkipSerialization == false
    }

    /**
     * Classes are never excluded; only fields are filtered.
     */
    override fun shouldSkipClass(clazz: Class<*>?): Boolean = false

}
