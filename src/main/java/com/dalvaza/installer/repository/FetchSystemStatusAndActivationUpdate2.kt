/*
 * Invoking it calls updateSiteDetails on the repo reached through data.
 */
package com.dalvaza.installer.repository

class FetchSystemStatusAndActivationUpdate2(private val data: FetchSystemStatusAndActivationLambda) {

    operator fun invoke() {
        data.run { repo.updateSiteDetails() }
    }
}
