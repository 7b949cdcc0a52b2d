package com.dalvaza.installer.view.systems.systemstatus

/**
 * Callback that forwards the post-commissioning result to [SystemStatusFragment.onIxroLiaComplete].
 */
fun SystemStatusFragment.ixroLiaCallback(): (Boolean) -> Unit =
        { this.onIxroLiaComplete(it) }
