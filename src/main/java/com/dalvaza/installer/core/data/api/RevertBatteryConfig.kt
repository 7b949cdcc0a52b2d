package com.dalvaza.installer.core.data.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

//region RevertBatteryConfig
@Parcelize
data class RevertBatteryConfig(
    @SerializedName("revert_battery_config")
    val revertBatteryConfig: Int
) : Parcelable {
}
//endregion
