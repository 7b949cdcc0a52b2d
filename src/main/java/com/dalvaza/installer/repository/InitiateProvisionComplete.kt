/*
 * Reports provisioning as complete by always calling the listener with success true and result
 * true.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener

fun EnvoyProvisionRepo.initiateProvisionComplete(
    callCompleteListener: CallCompleteListener<Any?>,
) {
    callCompleteListener.onComplete(true, true)
}
