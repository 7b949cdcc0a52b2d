/*
 * Enumerates eight certificate kinds, NONE included, as plain constants.
 */
package com.dalvaza.installer.utils

enum class EnsembleCertificateType {
    NONE,
    PCS,
    GENERATOR,
    LOAD_CONTROL,
    IQ8_PV,
    PROVISION,
    ENS_R3,
    IQ_ER
}
