package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.CallCompleteListener

/**
 * Reports success at once, passing true as the result; no request is made before the listener is
 * called.
 */
fun EnvoyProvisionRepo.initiateProvisionComplete(
    callCompleteListener: CallCompleteListener,
) {
    callCompleteListener.onComplete(true, true)
}
