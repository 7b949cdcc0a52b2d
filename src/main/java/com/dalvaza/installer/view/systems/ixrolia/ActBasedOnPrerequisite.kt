/*
 * Opens HEMS configuration when the prerequisite is met; otherwise shows an alert with an empty
 * title and the prerequisite message.
 */
package com.dalvaza.installer.view.systems.ixrolia

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils

fun IxroLiaFragment.actBasedOnPrerequisite(isPrerequisiteMet: Boolean) {
    if (isPrerequisiteMet) {
        navigateToHemsConfiguration()
    } else {
        DialogUtils.showAlertDialog(
            context,
            "",
            getString(R.string.iq_er_configuration_prerequisite_alert)
        )
    }
}
