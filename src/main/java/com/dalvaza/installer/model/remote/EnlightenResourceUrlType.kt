/*
 * Lists resource kinds, each paired with a fixed integer code in type.
 */
package com.dalvaza.installer.model.remote

enum class EnlightenResourceUrlType(val type: Int) {
    GENERATOR_PROFILE(1),
    M_SERIES_OVERRIDE(2),
    ITK_LOGS(5),
    ARRAY_BUILDER_IMAGE(6);
}
