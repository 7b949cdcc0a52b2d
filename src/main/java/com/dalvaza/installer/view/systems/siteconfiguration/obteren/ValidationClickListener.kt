/*
 * Callbacks an implementer receives for yes, no, reload and disconnect clicks and for dismissal.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

interface ValidationClickListener {
    fun onYesClickListener()
    fun onNoClickListener()
    fun onReloadClickListener()
    fun onDisconnectPvClickListener()
    fun onDialogDismissedListener()
}
