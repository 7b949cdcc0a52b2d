/*
 * Callback contract for handling a click on an integrator gateway learn-more action.
 */
package com.dalvaza.installer.utils

interface IntegratorGatewayLearnMoreListener {
   fun onLearnMoreClicked()
}
