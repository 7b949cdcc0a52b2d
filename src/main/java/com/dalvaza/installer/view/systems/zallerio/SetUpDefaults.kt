/*
 * Picks the initial grid profile selection when the screen opens. On the envoy details route, the
 * envoy's own profile is kept only if isValidZalleRioId accepts it against zalleRioIdList and,
 * under the ensemble condition, it is not marked incompatible. Every other case falls back to the
 * user's ensemble or non-ensemble profile. It then updates the back and cancel buttons, gates Done
 * under the ensemble condition, and logs the resulting state.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.utils.isValidZalleRioId

import timber.log.Timber

class SetUpDefaults(private val fragment: ChangeZalleRioFragment) {
    operator fun invoke() {
        if (fragment.route == ZalleRioRoute.ENVOY_DETAILS) {
            fragment.isNotValidEnvoyZalleRioId = !isValidZalleRioId(
                givenZalleRioId = fragment.zalleRioOnEnvoy?.id,
                gridProfiles = fragment.zalleRioIdList
            )
            // Using "== false" means a null profile or null compatibility flag does not mark the
            // profile invalid here.
            if (fragment.isEnsembleCondition && fragment.zalleRioOnEnvoy?.isEnsemble1Compatible == false) {
                fragment.isNotValidEnvoyZalleRioId = true
            }
            if (fragment.isNotValidEnvoyZalleRioId) {
                // The fallback follows the ensemble condition: the user's ensemble profile when it
                // holds, otherwise the non-ensemble one.
                val selectedZalleRio =
                    if (fragment.isEnsembleCondition) fragment.userEnsembleZalleRio else fragment.userNonEnsembleZalleRio
                fragment.setCurrentSelectionTo(selectedZalleRio)
            } else {
                fragment.setCurrentSelectionTo(fragment.zalleRioOnEnvoy)
            }
        } else {
            // Other routes never keep the envoy's profile, so the flag is always true.
            fragment.isNotValidEnvoyZalleRioId = true
            val selectedZalleRio =
                if (fragment.isEnsembleCondition) fragment.userEnsembleZalleRio else fragment.userNonEnsembleZalleRio
            fragment.setCurrentSelectionTo(selectedZalleRio)
        }

        // This runs after the flag has reached its final value.
        fragment.hideBackCancelBtnsIfZalleRioIsInvalid()

        /**
        Disabling Done button if user selected Grid profile is not valid or not ensemble certified,
        but EQ Envoys are present in the site.
         */
        if (fragment.isEnsembleCondition) {
            Timber.i("Disable Done button if user grid profile is not ensemble certified but envoy requires ensemble certified grid profile")
            // A null profile or null flag counts as not certified.
            val isEnsembleCertified = fragment.userEnsembleZalleRio?.isEnsemble1Compatible == true
            val isZalleRioValid = isValidZalleRioId(
                givenZalleRioId = fragment.userEnsembleZalleRio?.id,
                gridProfiles = fragment.zalleRioIdList
            )
            // When the ensemble condition is false, the Done button is left as it was.
            fragment.binding.layoutDoneCancel.btnDone.isEnabled = isEnsembleCertified && isZalleRioValid
        }

        // These are copied into locals only for the log message.
        val openedFrom = fragment.route
        val isEnsembleEnvoy = fragment.isEnsembleEnvoy
        val isEnsembleCondition = fragment.isEnsembleCondition
        val isNotValidEnvoyZalleRioId = fragment.isNotValidEnvoyZalleRioId
        Timber.i(
            """
                Selecting Grid Profile from: $openedFrom
                Is Ensemble Envoy: $isEnsembleEnvoy
                Is ensemble condition: $isEnsembleCondition
                Is not valid grid profile: $isNotValidEnvoyZalleRioId
            """.trimIndent()
        )
    }
}
