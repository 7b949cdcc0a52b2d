/*
 * Callback contract with four actions, one of them dismissal.
 */
package com.dalvaza.installer.utils

interface AddEnvoyClickListener {
    fun addEnvoyClicked()
    fun deleteIncompatabileMicrosClicked()
    fun dialogDismissed()
    fun showDeleteAllMicrosClicked()
}
