/*
 * Three fixed Solrovo type constants, declared in order R1, R2, R3.
 */
package com.dalvaza.installer.model.data.devices

enum class SolrovoType {
    SOLROVO_R1,
    SOLROVO_R2,
    SOLROVO_R3
}
