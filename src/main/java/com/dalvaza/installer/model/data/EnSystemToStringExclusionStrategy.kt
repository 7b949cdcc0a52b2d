/*
 * Gson exclusion strategy that skips each field for which GsonUtils.shouldSkipFieldSerialization
 * returns true and never skips a whole class.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class EnSystemToStringExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean = GsonUtils.shouldSkipFieldSerialization(f)
    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
