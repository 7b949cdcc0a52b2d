/*
 * Cancel callback for the mandatory details dialog, which only logs the choice.
 */
package com.dalvaza.installer.view.systems.provision

import timber.log.Timber

internal object MandatoryDetailsCancelAction : () -> Unit {
    override fun invoke() {
        Timber.i("Grid And Storage details mandatory pop-up -> cancel")
    }
}
