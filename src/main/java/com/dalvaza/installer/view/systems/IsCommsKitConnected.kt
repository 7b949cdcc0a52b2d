/*
 * Fetches CommsKit info once, returns whether it is connected, and writes whether its serial
 * number is valid into the shared flag.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.utils.isValidCommsKitSerialNum
import kotlin.jvm.internal.Ref

/**
 * Extension function to check if CommsKit is connected
 */
internal suspend fun SelroBexBaseRepo.isCommsKitConnected(
    context: Context,
    hasValidCommsKitSerialNum: Ref.BooleanRef,
): Boolean {
    val commsKit = fetchCommsKitInfo(context, false)

    val state = commsKit?.state
    // With no state, the flag is true whenever any CommsKit info came back; a null fetch sets it
    // false.
    hasValidCommsKitSerialNum.element =
        if (state != null) state.zbSerialNumber?.isValidCommsKitSerialNum() == true
        else commsKit != null

    // Null info or a null connected field counts as not connected.
    return commsKit?.isCommsKitConnected == true
}
