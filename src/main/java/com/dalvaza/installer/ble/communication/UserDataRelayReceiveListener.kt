package com.dalvaza.installer.ble.communication

import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.UserDataRelayMessage

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * An abstract class receiving the user data relay messages and extracting the payload out of them.
 */
abstract class UserDataRelayReceiveListener : IUserDataRelayReceiveListener {

    /**
     * Frames are appended here across calls and it is never reset, so a later response is appended
     * to the bytes of earlier ones.
     */
    private val response = ByteArrayOutputStream()
    private var responseNumber: Byte = 0
    private var responseReadCounter: Short = 0
    private var expectedResponseLength: Short = 0

    override fun userDataRelayReceived(userDataRelayMessage: UserDataRelayMessage) {

        // Get the whole message.
        val message: ByteArray = userDataRelayMessage.data

        // Get the message type.
        val messageType = message[0]

        // Get the frame number.
        val frameNumber = message[1]

        // Get the data length included in the message.
        val lengthBuffer = ByteBuffer.wrap(message, 2, 2)
        // The length field in bytes 2 and 3 is little-endian; it is only read for a frame-start
        // message.
        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN)

        // Check the frame type.
        if (messageType == BleCommunicationManager.BLE_FRAME_TYPE_FRAME_START) {

            // The frame start message contains the total response length.
            expectedResponseLength = lengthBuffer.short
            // Only data frames carrying this frame number are kept; data frames for any other
            // number are dropped.
            responseNumber = frameNumber

        } else if (messageType == BleCommunicationManager.BLE_FRAME_TYPE_FRAME_DATA_FRAME) {

            // Check if it is the expected response frame.
            if (message.size > 4 && frameNumber == responseNumber) {
                // Bytes after the 4-byte header are payload, e.g. a 20-byte message yields 16
                // payload bytes.
                val length: Short = (message.size - 4).toShort()
                // This counter and expectedResponseLength are only written; completion is
                // signalled by the frame-end message alone.
                responseReadCounter = (responseReadCounter + length).toShort()
                response.write(message, 4, length.toInt())
            }
        } else if (messageType == BleCommunicationManager.BLE_FRAME_TYPE_FRAME_END) {

            // Remote is done sending response, send data to subscribers
            onCompleteResponseReceived(response.toByteArray())

        }
    }

    /**
     * Receives every payload byte collected since this listener was created, not only the latest
     * response.
     */
    abstract fun onCompleteResponseReceived(data: ByteArray?)
}
