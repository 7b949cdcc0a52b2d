/*
 * Sets the repository's flag for dismissing the validation screen to true.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

fun ObteRenRepo.dismissObteRenValidation() {
        dismissObteRenValidationScreen.value = true
}
