/*
 * Ignores the given view and does nothing, for callers that require a listener.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.view.View

internal object NoOpViewListener : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
