/*
 * Declares two Boolean checks of DT schedule support for a nullable EnSystem.
 */
package com.dalvaza.installer.model

import com.dalvaza.installer.model.data.EnSystem

interface DynamicTariffHelper {
    fun isDTScheduleSupportedByEnsembleEnvoy(system: EnSystem?): Boolean
    fun isDtScheduleSupportedByConnectedEnvoy(system: EnSystem?): Boolean
}
