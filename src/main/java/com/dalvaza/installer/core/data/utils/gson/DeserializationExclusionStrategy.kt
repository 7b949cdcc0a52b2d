package com.dalvaza.installer.core.data.utils.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Gson exclusion strategy that inspects fields on classes and
 * excludes fields that are annotated with [LocalField] whose
 * shouldSkipDeserialization() returns true.
 */
class DeserializationExclusionStrategy : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val field = f.getAnnotation(LocalField::class.java)
        // A field without the annotation yields null, and null == true is false, so unannotated
        // fields are kept; only an annotation returning true excludes the field.
        return field?.shouldSkipDeserialization == true
    }

    /**
     * Exclusion is decided per field only; no whole class is skipped.
     */
    override fun shouldSkipClass(clazz: Class<*>?): Boolean  = false
}
