/*
 * Publishes a new system to the repo's activation data; null leaves it unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import com.dalvaza.installer.model.data.EnSystem

internal fun updateActivationData(repo: DeviceAndArrayRepo, updatedSystemData: EnSystem?) {
    updatedSystemData?.let {
        repo.activationData.value = it
    }
}
