/*
 * Callback contract for reacting when an integrator gateway dialog is dismissed.
 */
package com.dalvaza.installer.utils

interface IntegratorGatewayDialogDismissListener {
   fun onDismiss()
}
