/*
 * Holds one row of connectivity info: a drawable icon, a string resource title and plain
 * connection text.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class IQGatewayConnectivityMode(
    @get:DrawableRes @param:DrawableRes val icon: Int,
    @get:StringRes @param:StringRes val title: Int,
    val connectionData: String
)
