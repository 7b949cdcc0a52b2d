/*
 * Publishes the collected Encharge power statuses by assigning the list to
 * repo.enchargeStatusData.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus

suspend fun updateEnchargeStatus(
    repo: LiveStatusRepo,
    enchargePowerStatusList: ArrayList<EnchargePowerStatus>
) {
    repo.enchargeStatusData.value = enchargePowerStatusList
}
