/*
 * Defines the closed set of one-off events an envoy replacement screen can receive: generic toast,
 * snackbar and dialog messages, request-access outcomes, results of checks on the old and new
 * envoy, and replacement success or a move to step 3.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.utils.UiText

/**
 * Because the interface is sealed, a when over these events can be exhaustive without an else
 * branch.
 */
sealed interface EnvoyReplacementScreenEvent {
    data class ShowToast(val message: UiText) : EnvoyReplacementScreenEvent

    data class ShowSnackBar(val message: UiText) : EnvoyReplacementScreenEvent

    data class ShowGenericDialog(val message: UiText) : EnvoyReplacementScreenEvent

    object RequestAccessSuccess : EnvoyReplacementScreenEvent

    data class RequestAccessFailed(val message: UiText) : EnvoyReplacementScreenEvent

    object ShowRequestAccessDialog : EnvoyReplacementScreenEvent

    /**
     * Check-failure events carry a site id that may be null, so handlers must cope with a missing
     * site.
     */
    data class OldEnvoyStageCheckFailed(val siteId: Long?) :
        EnvoyReplacementScreenEvent

    object OldEnvoyHasSiteStageZero : EnvoyReplacementScreenEvent

    data class OldEnvoyIsRetired(val siteId: Long?) :
        EnvoyReplacementScreenEvent

    object OldEnvoyIsNotAddedToAnySite : EnvoyReplacementScreenEvent

    data class NewEnvoyIsAssociatedToASite(val siteId: Long?) :
        EnvoyReplacementScreenEvent

    data class NewEnvoyNotReportedToEnlighten(val siteId: Long?) :
        EnvoyReplacementScreenEvent

    data class NoEnsembleCompatibleSoftware(val siteId: Long?) :
        EnvoyReplacementScreenEvent

    object InvalidSerialNumber : EnvoyReplacementScreenEvent

    /**
     * The part number is nullable, so a success event can arrive without one.
     */
    data class ReplacementRequestSuccess(val newEnvoyPartNumber: String?) :
        EnvoyReplacementScreenEvent

    object GotoStep3 : EnvoyReplacementScreenEvent
}
