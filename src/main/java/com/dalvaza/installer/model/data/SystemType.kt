package com.dalvaza.installer.model.data

/**
 * UNKNOWN lets callers handle values outside the three listed types without a null.
 */
enum class SystemType {
    //ENS 1.0
    ENS_1_0,
    //ENS 2.0
    ENS_2_0,
    //ENS 3.0
    ENS_3_0,
    //Unknown
    UNKNOWN
}
