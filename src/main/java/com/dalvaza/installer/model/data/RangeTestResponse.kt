/*
 * Decodes one range test result frame into parent and child MAC addresses, loopback packet counts
 * and an RSSI, and derives a packet error rate from those counts. A frame shorter than 29 bytes
 * leaves every field null. Equality and hashing go by the uppercased parent and child address
 * pair.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.utils.bytesToHex
import com.dalvaza.installer.utils.toUpCase
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

class RangeTestResponse(byteArray: ByteArray) {
    /**
     * Parent node's mac address
     */
    private var rawParentMacAddress: String? = null

    /**
     * Child node's mac address
     */
    private var rawChildMacAddress: String? = null

    /**
     * Total packets sent to child
     */
    var totalLoopbackTx: Int? = null

    /**
     * Number of total packets successfully received & echoed back by child, to parent node.
     */
    var loopbackSuccess: Int? = null
    private var noOfNodesConnected: Int? = null
    private var nodeIndex: Int? = null
    var rssi: Int? = null

    init {
        // Bytes 2..9 and 12..19 hold the two 8-byte addresses, and bytes 20..27 hold two 4-byte
        // counters stored low byte first, which are reversed here because ByteBuffer reads
        // big-endian.
        if (byteArray.size >= 29) {
            rawParentMacAddress = byteArray.slice(2..9).toByteArray().bytesToHex()
            // Single bytes are read as signed, so values above 127 here and in rssi come out
            // negative.
            noOfNodesConnected = byteArray.slice(10..10)[0].toInt()
            nodeIndex = byteArray.slice(11..11)[0].toInt()
            rawChildMacAddress = byteArray.slice(12..19).toByteArray().bytesToHex()
            totalLoopbackTx = ByteBuffer.wrap(byteArray.slice(20..23).reversed().toByteArray()
            ).int
            loopbackSuccess = ByteBuffer.wrap(byteArray.slice(24..27).reversed().toByteArray()
            ).int
            rssi = byteArray.slice(28..28)[0].toInt()
        }
    }

    private fun getSuccessRate(): Int {
        // Example: 45 successes out of 50 sent gives 90, so the error rate is 10; missing counts
        // or zero packets sent give a success rate of 0 and an error rate of 100.
        return if (totalLoopbackTx != 0 && totalLoopbackTx != null && loopbackSuccess != null) {
            max(((loopbackSuccess!!.toFloat() / totalLoopbackTx!!) * 100).roundToInt(), 0)
        } else 0
    }

    override fun equals(other: Any?): Boolean {
        return if (other is RangeTestResponse) {
            other.hashCode() == hashCode()
        } else {
            false
        }
    }

    /**
     * Two responses for the same link compare equal whatever their counters or rssi; unparsed
     * frames both hash the string "null-null" and so equal each other.
     */
    override fun hashCode(): Int {
        val parentAddress = getParentMacAddress()?.toUpCase()
        val childAddress = getChildMacAddress()?.toUpCase()
        return "$parentAddress-$childAddress".hashCode()
    }

    override fun toString(): String {
        return "RangeTestResponse(parentMacAddress=${getParentMacAddress()}, childMacAddress=${getChildMacAddress()}, totalLoopbackTx=$totalLoopbackTx, loopbackSuccess=$loopbackSuccess, errorRate=${getPacketErrorRate()}, rssi=$rssi)"
    }

    fun getParentMacAddress():String? {
       return rawParentMacAddress?.uppercase(Locale.getDefault())
    }

    fun getChildMacAddress():String? {
       return rawChildMacAddress?.uppercase(Locale.getDefault())
    }

    fun getPacketErrorRate(): Int {
        return 100 - getSuccessRate()
    }
}
