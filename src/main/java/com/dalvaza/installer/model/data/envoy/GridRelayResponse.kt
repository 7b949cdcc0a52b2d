/*
 * Gson model of a grid relay reply: two relay state strings and two grid mode strings, each bound
 * through its annotated JSON key.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class GridRelayResponse(
    @SerializedName("mains_admin_state")
    val gridRelayAdminState : String,
    @SerializedName("mains_oper_state")
    val gridRelayOperationState : String,
    @SerializedName("Enpwr_grid_mode")
    val solrovoGridMode : String,
    @SerializedName("Enchg_grid_mode")
    val enchargeGridMode : String
)
