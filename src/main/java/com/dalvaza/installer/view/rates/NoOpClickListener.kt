package com.dalvaza.installer.view.rates

import android.view.View

/**
 * Shared click listener whose clicks have no effect.
 */
object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // Intentionally does nothing.
    }
}
