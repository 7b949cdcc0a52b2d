/*
 * Maps each Ensemble system variant to a string code, exposed through the type property of every
 * constant.
 */
package com.dalvaza.installer.utils

enum class EnsembleSystemType(val type: String) {
    ENSEMBLE_1("ensemble_1_0"),
    ENSEMBLE_1_5("ensemble_1_5"),
    ENSEMBLE_2("ensemble_2_0"),
    ENSEMBLE_2_SOLROVO_ONLY("ensemble_2_0_solrovo_only"),
    ENSEMBLE_2_SCHEDULED_MODE("ensemble_2_0_scheduled_mode"),
    ENSEMBLE_3("ensemble_3_0"),
    ENSEMBLE_3_PCS("PCS"),
    ENSEMBLE_3_ROW_PHASE("row_3_phase")
}
