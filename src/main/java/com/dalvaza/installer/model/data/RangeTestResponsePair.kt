/*
 * Holds the signal strength (RSSI) and packet error rate measured between a tester and a node,
 * plus the directional responses behind them. It grades the link from 1 to 5 and formats result
 * text. Equality and hash both use the sum of the two devices' hashes, so swapping tester and node
 * still compares equal.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import com.dalvaza.installer.R

class RangeTestResponsePair(
    var tester:RangeTestDevice,
    var node:RangeTestDevice,
    var rssi : Int = 0,
    var per : Int = 0,
    var links : ArrayList<RangeTestResponse> = ArrayList()
) {

    // Pairs are equal when they link the same two devices
    override fun equals(other: Any?): Boolean {
        return other is RangeTestResponsePair && other.hashCode() == this.hashCode()
    }

    fun getStrength ():Int {
        // Strength is the first tier whose limits both pass; for example, per 5 with rssi -62
        // fails tiers 5 and 4 but meets tier 3.
        return if (per <= 4 && rssi >= -55) 5 else if (per <= 5 && rssi >= -60) 4 else if (per <= 5 && rssi >= -65) 3 else if (per <= 8 && rssi >= -70) 2 else 1
    }

    fun isSuccessLink():Boolean {
        return getStrength()>2
    }


    override fun hashCode(): Int {
        return tester.hashCode()+node.hashCode()
    }

    fun getRssiStringForResult(context:Context, strengthArray:kotlin.Array<String>):String {
        var resultString = ""
        resultString+=context.getString(R.string.rssi,rssi.toString())+"\n"
        resultString+=context.getString(R.string.success_rate,per.toString())+"\n"
        // Strength is 1 to 5 here, so strength 3 picks index 2; the array needs five entries.
        resultString+= strengthArray[if (getStrength()==0) 0 else getStrength()-1]
        return resultString
    }

    override fun toString(): String {
        return "RangeTestResponsePair(device1=$tester, device2=$node, rssi=$rssi, successRate=$per" +" links = " + "$links)"
    }


}
