package com.dalvaza.installer.model.data;

/**
 * Hardware variants of the Solrovo device type.
 */
public enum SolrovoType {
    SOLROVO_R1,
    SOLROVO_R2;
}
