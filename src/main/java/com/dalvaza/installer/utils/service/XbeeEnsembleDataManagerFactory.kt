/*
 * Each invocation builds a new XbeeEnsembleDataManager and calls init before returning it.
 */
package com.dalvaza.installer.utils.service

internal object XbeeEnsembleDataManagerFactory : () -> XbeeEnsembleDataManager {
    override fun invoke() = XbeeEnsembleDataManager().also {
        it.init()
    }
}
