package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import android.view.View

/**
 * Click listener that does nothing.
 */
internal object EmptyViewClickListener : (View) -> Unit {
    /**
     * Returns Unit for every view, so it can stand in wherever a (View) -> Unit handler is
     * required.
     */
    override fun invoke(v: View) = Unit
}
