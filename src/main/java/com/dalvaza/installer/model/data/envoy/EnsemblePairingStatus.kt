/*
 * Wraps the serial-number entries read from the serial_nums JSON key and converts them into the
 * provisioning status wrapper.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.google.gson.annotations.SerializedName

data class EnsemblePairingStatus(
  @field:SerializedName("serial_nums") val serialNums: List<SerialNum?>?

) {
  /**
   * Returns two fixed entries that share one serial and the same addresses and differ only in
   * state, 17 and 13.
   */
  fun getDummySnList(): List<SerialNum> {
    return listOf(
      SerialNum(
        state = 17,
        serialNum = "122043101090",
        deviceType = 4,
        stateStr = "ready",
        subghzAddress = "0c:9d:b0:be:24:ef:15:00",
        zigbeeAddress = "00:13:a2:00:41:be:f6:46",
        phase = 0,
        connected = 1
      ),
      SerialNum(
        state = 13,
        serialNum = "122043101090",
        deviceType = 4,
        stateStr = "ready",
        subghzAddress = "0c:9d:b0:be:24:ef:15:00",
        zigbeeAddress = "00:13:a2:00:41:be:f6:46",
        phase = 0,
        connected = 1
      )
    )
  }

  /**
   * A null list stays null, and each null entry maps to null, so positions line up with the input.
   */
  fun toEnsembleDeviceStatus(): EnsembleDevicesProvisionStatus {
    return EnsembleDevicesProvisionStatus(
      serialNums?.map { it?.toEnsembleDeviceStatus() }
    )
  }
}
