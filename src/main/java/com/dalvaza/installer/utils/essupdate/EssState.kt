/*
 * The fixed set of ESS update states. Only ESSInProgress carries the estimated time and speed.
 */
package com.dalvaza.installer.utils.essupdate

sealed class EssState {
    object NotStarted : EssState()
    object GatheringInfo : EssState()
    data class ESSInProgress(val estimatedTime: String = "", val speed: Int = 0) : EssState()
    object Completed : EssState()
}
