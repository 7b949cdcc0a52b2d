package com.dalvaza.installer.core.data.wrapper

import android.os.Parcelable
import com.dalvaza.installer.core.data.envoy.ZbState
import kotlinx.parcelize.Parcelize

/**
 * Data wrapper class for [ZbState] together with whether
 * the comms kit is connected.
 */
@Parcelize
data class CommsKitStatus(
    val state: ZbState?,
    val isCommsKitConnected: Boolean
): Parcelable
