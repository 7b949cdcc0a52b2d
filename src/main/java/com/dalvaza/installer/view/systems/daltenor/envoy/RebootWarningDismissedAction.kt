/*
 * A stateless, single-instance callback that only logs the reboot dialog's dismissal.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import timber.log.Timber

object RebootWarningDismissedAction : () -> Unit {
    override fun invoke() {
        Timber.i("Envoy reboot dialog dismissed")
    }
}
