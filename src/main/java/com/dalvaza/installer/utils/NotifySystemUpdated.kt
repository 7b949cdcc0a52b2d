/*
 * Calls the optional listener with the envoys and system, then logs the id of systemList's first
 * entry, so systemList must not be empty.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy

import timber.log.Timber

internal suspend fun notifySystemUpdated(listener: ((List<Envoy>, EnSystem) -> Unit)? , allEnvoys: MutableList<Envoy>,
                                enSystem: EnSystem, systemList: MutableList<EnSystem>) {
    listener?.invoke(allEnvoys, enSystem)
    Timber.i("Updated system ${systemList[0].systemId} to the database")
}
