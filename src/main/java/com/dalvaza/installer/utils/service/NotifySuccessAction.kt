/*
 * Reports success by wrapping the single stored package-versions response in a one-element list,
 * the type the listener expects; with a null listener, invoke does nothing.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.utils.CallCompleteListener

class NotifySuccessAction(private val callCompleteListener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>?, private val packageVersions: EnvoyPackageVersionsResponse) {

    fun invoke() {
        callCompleteListener?.onComplete(true, arrayListOf(packageVersions))
    }
}
