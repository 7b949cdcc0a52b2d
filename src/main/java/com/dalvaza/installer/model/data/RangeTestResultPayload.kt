/*
 * Builds the JSON-serializable range test report from measured pairs. Each pair adds up to two
 * directional entries, one from each of its first two links. The overall success flag comes from
 * RangeTestUtils over all pairs, and the test time is stored in seconds.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.utils.support.RangeTestUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

data class RangeTestResultPayload(

    @SerializedName("range_test")
    var rangeTest : List<RangeTest>,

    @SerializedName("is_success")
    var isSuccess : Boolean,

    @SerializedName("tested_on")
    var testedOn : Long?

){
    companion object {
        fun get(rangeTestResponsePair:List<RangeTestResponsePair>, date: Date):RangeTestResultPayload
        {
            val rangeTest = ArrayList<RangeTest>()
            // The pairs are copied into a new ArrayList for the helper; pairs without links still
            // count toward overall success.
            val rangeTestOverAllSuccessFailure = RangeTestUtils.getRangeTestSuccessFailure(ArrayList(rangeTestResponsePair))
            rangeTestResponsePair.forEach {
                // The first link is tester to node; a pair with no links adds no entry.
                if (it.links.isNotEmpty()){
                    // A null rssi stays null in the entry instead of becoming text.
                    rangeTest.add(
                        RangeTest(
                            source = it.tester.deviceName,
                            destination = it.node.deviceName,
                            rssi = it.links[0].rssi?.toString(),
                            per = it.links[0].getPacketErrorRate().toString()
                        )
                    )
                }
                // The second link is the reverse direction, node to tester
                if (it.links.size>1) {
                    rangeTest.add(
                        RangeTest(
                            source = it.node.deviceName,
                            destination = it.tester.deviceName,
                            rssi = it.links[1].rssi?.toString(),
                            per = it.links[1].getPacketErrorRate().toString()
                        )
                    )
                }
            }
            // Date.time is in milliseconds, so 5500 becomes 5 seconds, truncated.
            return RangeTestResultPayload(
                rangeTest = rangeTest,
                isSuccess = rangeTestOverAllSuccessFailure,
                testedOn = date.time/1000
            )

        }

    }
}
