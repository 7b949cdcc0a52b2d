package com.dalvaza.installer.view.systems

import android.view.View

/**
 * Click listener that does nothing at all.
 */
internal object SystemStatusNoOpClickListener : View.OnClickListener {
    /**
     * Use this where a listener is required but no action is wanted.
     */
    override fun onClick(view: View?) {}
}
