/*
 * Gson model for an error body, where JSON "err" maps to errMessage and "msg" to errorCode. Both
 * are null when absent.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import com.google.gson.annotations.SerializedName

data class IQBatteryPhaseValidationErrorResponse(

        @SerializedName("err")
        private var errMessage: String? = null,

        @SerializedName("msg")
        val errorCode: String? = null
) {
}
