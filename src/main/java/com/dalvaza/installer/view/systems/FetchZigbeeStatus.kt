/*
 * Fetches the comms-kit status through fetchCommsKitInfo, always passing false as its flag.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus

suspend fun SelroBexBaseRepo.fetchZigbeeStatus(context: Context): CommsKitStatus =
    fetchCommsKitInfo(context, false)
