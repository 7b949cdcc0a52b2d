package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Grid relay response.
 *
 * @property gridRelayAdminState Grid relay admin state.
 * @property gridRelayOperationState Grid relay operation state.
 * @property solrovoGridMode Solrovo grid mode
 * @property enchargeGridMode Encharge grid mode
 * @property solarGridMode Solar grid mode
 */
data class GridRelayResponse(
    @SerializedName("mains_admin_state") val gridRelayAdminState: String,
    @SerializedName("mains_oper_state") val gridRelayOperationState: String,
    @SerializedName("Enpwr_grid_mode") val solrovoGridMode: String,
    @SerializedName("Enchg_grid_mode") val enchargeGridMode: String,
    @SerializedName("Solar_grid_mode") val solarGridMode: String,
    @SerializedName("der1_state") val der1State: Int,
    @SerializedName("der2_state") val der2State: Int
)
