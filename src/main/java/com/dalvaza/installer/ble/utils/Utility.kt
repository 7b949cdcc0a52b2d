/*
 * Helpers for the BLE installer protocol that build protobuf command and Wi-Fi requests, frame a
 * serialized command behind a type byte and two length bytes, turn an exception's stack trace into
 * text, and flatten SSID info into name and current-flag pairs.
 */
package com.dalvaza.installer.ble.utils

import com.dalvaza.installer.ble.communication.BleCommunicationManager
import com.mivinix.installer.CommandMsg
import com.mivinix.installer.CommandType
import com.mivinix.installer.WiFi_SSIDInfo
import com.mivinix.installer.WiFi_SSIDListReq
import com.mivinix.installer.WiFi_SSIDName
import com.mivinix.installer.WiFi_SSIDSelect
import com.mivinix.installer.WiFi_SSIDStatus

import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.ByteBuffer

import timber.log.Timber

fun buildCommandMessage(
    msgType: CommandType,
    protocolVersion: Int,
    msgId: Long
): CommandMsg.Builder {
    return CommandMsg.newBuilder()
        .setMsgType(msgType)
        .setProtocolVersion(protocolVersion)
        .setMsgId(msgId)
}

/**
 * Writes the data-frame type byte, then bytes 2 and 3 of the big-endian size, which are the low 16
 * bits with the high byte first, then the payload; for example, a size of 300 (0x0000012C) gives
 * 0x01 then 0x2C.
 */
fun buildDataStream(cmdMsg: CommandMsg, dataStream: ByteArrayOutputStream) {
    val data = cmdMsg.toByteArray()
    val sizeBuffer = ByteBuffer.allocate(Int.SIZE_BYTES)
    sizeBuffer.putInt(data.size)

    // below is to set the ble data frame in first three bytes.
    // Adding first byte to data stream
    dataStream.write(BleCommunicationManager.BLE_FRAME_TYPE_FRAME_DATA_FRAME.toInt())

    // Adding second byte to data stream
    dataStream.write(sizeBuffer.array()[2].toInt())

    // Adding third byte to data stream
    dataStream.write(sizeBuffer.array()[3].toInt())
    dataStream.write(cmdMsg.toByteArray())
}

fun buildSetSsidRequest(
    ssidName: String, passKey: String
): WiFi_SSIDSelect.Builder {
    return WiFi_SSIDSelect.newBuilder()
        .setSsid(
            WiFi_SSIDName.newBuilder()
                .setSsidName(ssidName)
        )
        .setPassKey(passKey)
        .setStatus(WiFi_SSIDStatus.WiFi_SSID_CONFIG_SSID_UPDATE_PASSWORD)
}

fun buildWifiListRequest(): WiFi_SSIDListReq {
    return WiFi_SSIDListReq.newBuilder()
        .setStatus(WiFi_SSIDStatus.WiFi_SSID_CONFIG_SSID_LIST_START)
        .build()
}

/**
 * Prints the full stack trace into a string writer and returns that text.
 */
fun Exception.convertExceptionsToString(): String {
    val stringWriter = StringWriter()
    this.printStackTrace(PrintWriter(stringWriter))
    return stringWriter.toString()
}

/**
 * Each entry becomes a pair of its SSID name and whether it is the current SSID, in the same
 * order.
 */
fun getSsidList(ssidList: List<WiFi_SSIDInfo>): List<Pair<String, Boolean>> {
    val ssids =
        ssidList.map { ssidInfo -> Pair(ssidInfo.ssid.ssidName, ssidInfo.isCurrentSsid) }
    Timber.tag("wifiSsidOverBle").d("ssidList -> $ssids")
    return ssids
}
