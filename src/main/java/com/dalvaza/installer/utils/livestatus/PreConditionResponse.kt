package com.dalvaza.installer.utils.livestatus

/**
 * Class containing the object response
 */

class PreConditionResponse(val type : PreConditionType,
                           val state : PreConditionState,
                           val responseMsg : String,
                           val isEnsembleStatusRetry: Boolean = false,
                           val isFewEnchargesNotReady: Boolean = false,
                           val isEssProgressRetry: Boolean = false,
                           val timeLeft: String = "",
                           val progress: String = "",
                           val latestBytesPerSec : String = "")
