/*
 * Holds one ensemble device's serial, type and provisioning details for Gson, which writes the
 * annotated fields under their JSON keys and skips the Transient ones (macAddress, bleError,
 * provisionFailed). Identity rests only on the serial number, so equals and hashCode agree, and a
 * BluetoothDevice whose name is that serial also compares equal. toCanEnsembleDeviceSerial carries
 * the serial, type, DER index and PCU count into the CAN provisioning request shape.
 */
package com.dalvaza.installer.model.data.envoy

import android.bluetooth.BluetoothDevice
import com.dalvaza.installer.model.data.can.CanEnsembleProvisionRequest
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class EnsembleDeviceSerial(
  @field:SerializedName("serial_num") val serialNumber: String,
  @field:SerializedName("device_type") val deviceType: Int,
  @field:SerializedName("link_key") var linkKey: String? = null,
  @field:SerializedName("mac_addr") var xbeeAddress: String? = null,
  @field:Transient var macAddress: String? = null,
  @field:Transient var bleError: XBeeBLEManager.BleError? = null,
  @field:Transient var provisionFailed: Boolean = false,
  var phase: Int = 0,
  @field:SerializedName("capacity") val capacity: Int = 0,
  @field:SerializedName("der_index") var derIndex: Int? = null,
  var numPCUs: Int? = null,
  var socValue: Int? = null
) {
  // Equal to another serial with the same number, or to a Bluetooth device advertising that serial as its name
  override fun equals(other: Any?): Boolean = when (other) {
    is EnsembleDeviceSerial -> {
      other.serialNumber == serialNumber
    }
    is BluetoothDevice -> {
      other.name.contentEquals(serialNumber)
    }
    else -> false
  }

  fun toCanEnsembleDeviceSerial(): CanEnsembleProvisionRequest.CanEnsembleSerialNumber {
    return CanEnsembleProvisionRequest.CanEnsembleSerialNumber(
      serialNumber = serialNumber,
      deviceType = deviceType,
      devInfo = CanEnsembleProvisionRequest.DevInfo(
        derIndex = derIndex,
        numPCUs = numPCUs
      )
    )
  }

  /**
   * Hashes the serial alone to match equals, so sets and maps keep one entry per serial.
   */
  override fun hashCode(): Int = serialNumber.hashCode()

  override fun toString(): String {
    // Gives JSON text in which the Transient fields are left out.
    return Gson().toJson(this)
  }
}
