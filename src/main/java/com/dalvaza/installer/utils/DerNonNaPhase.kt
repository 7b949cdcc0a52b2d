/*
 * Lists four constants: a none value and phases A, B and C.
 */
package com.dalvaza.installer.utils

enum class DerNonNaPhase {
    DER_TYPE_NONE,
    DER_TYPE_PHASE_A,
    DER_TYPE_PHASE_B,
    DER_TYPE_PHASE_C,
}
