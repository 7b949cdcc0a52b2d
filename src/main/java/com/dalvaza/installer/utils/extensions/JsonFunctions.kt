package com.dalvaza.installer.utils.extensions

/** The value as JSON, for the callers that pass it as an argument. */
fun toJson(value: Any?): String = value.toJson()
