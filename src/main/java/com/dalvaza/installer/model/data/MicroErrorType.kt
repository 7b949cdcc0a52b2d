/*
 * Fixed set of four error categories, one of them named NONE.
 */
package com.dalvaza.installer.model.data

enum class MicroErrorType {
    STRING_INVERTER,
    IQ8D_OTHER,
    IQ8_OTHER,
    NONE
}
