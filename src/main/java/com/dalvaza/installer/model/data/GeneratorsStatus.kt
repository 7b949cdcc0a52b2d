/*
 * Wraps the generator operating state from the JSON field oper_state.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GeneratorsStatus(
        @SerializedName("oper_state")
        var status: String? = null
) : Parcelable {

    /**
     * Null, any other string or any other letter case gives false.
     */
    fun isGeneratorTurnedOn(): Boolean {
        return status == "close" || status == "closed"
    }

}
