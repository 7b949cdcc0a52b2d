/*
 * Finishes provision verification when the ensemble pairing status reply arrives, reporting
 * success to the completeListener two outer levels up, whatever the success flag says.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class ProvisionVerifyListener(val outer: VerifyProvisionOuter) : CallCompleteListener<Any?>
{
    override fun onComplete(success: Boolean, rspObj: Any?)
    {
        // A non-null rspObj of any other type makes this cast throw.
        val statusResponse = rspObj as EnsemblePairingStatus?

        if (!outer.outer.outer.provisionRequest)
        {
            // The state moves to complete only when no provision request is in progress.
            outer.outer.outer.provisionState.value = ProvisionState.PROVISION_VERIFICATION_COMPLETE
        }

        outer.outer.completeListener?.onComplete(true, null)
    }
}
