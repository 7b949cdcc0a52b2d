/*
 * Pairs a header string resource id with the entries listed beneath it.
 */
package com.dalvaza.installer.view.systems.provision

data class EnvoyProvisioningDelayInfoData(val header: Int, val list: List<EnvoyProvisioningDelayInfoList>)
