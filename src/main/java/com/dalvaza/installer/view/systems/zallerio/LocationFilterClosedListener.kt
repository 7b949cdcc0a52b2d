/*
 * Writes a fixed info message through Timber each time it is invoked as a close callback.
 */
package com.dalvaza.installer.view.systems.zallerio

import timber.log.Timber

internal object LocationFilterClosedListener : () -> Unit {
    override fun invoke() {
        Timber.i("Filter location type selection filter closed")
    }
}
