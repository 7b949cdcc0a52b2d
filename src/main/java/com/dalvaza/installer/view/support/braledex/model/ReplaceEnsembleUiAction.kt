/*
 * One-off UI events for the replacement flow, where only the provisioning navigation carries data,
 * the new EnsembleDevice, while the loader and the replacement outcome events are plain
 * singletons.
 */
package com.dalvaza.installer.view.support.braledex.model

import com.dalvaza.installer.model.data.EnsembleDevice

sealed interface ReplaceEnsembleUiAction {

    object ShowRetiringLoader: ReplaceEnsembleUiAction

    data class NavigateToProvisionScreen(val newDevice: EnsembleDevice): ReplaceEnsembleUiAction

    object ReplacementInProgress: ReplaceEnsembleUiAction

    object ReplacementFailure: ReplaceEnsembleUiAction

    object ReplacementSuccess: ReplaceEnsembleUiAction
}
