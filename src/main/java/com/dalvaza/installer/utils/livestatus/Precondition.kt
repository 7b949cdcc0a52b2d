package com.dalvaza.installer.utils.livestatus

/**
 * Class containing the object Preconditions
 */
class Precondition(val condition : PreConditionType,
                   var state : PreConditionState,
                   var conditionStatusMsg : String,
                   var timeLeft: String = "",
                   var progress: String="",
                   var latestBytesPerSec : String = "")
