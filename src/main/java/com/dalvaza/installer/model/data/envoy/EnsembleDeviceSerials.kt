/*
 * Groups ensemble device connection statuses into three lists by kind: enpowers, encharges and
 * extenders.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

data class EnsembleDeviceSerials(
  val enpowers: List<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>,
  val encharges: List<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>,
  val extenders: List<EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus>
)
