/*
 * Invoking it calls updateSiteDetails on the repo reached through data.
 */
package com.dalvaza.installer.repository

class FetchSystemDataUpdate6(private val data: FetchSystemDataLambda) {

    operator fun invoke() {
        data.run { repo.updateSiteDetails() }
    }
}
