/*
 * Gateway entry whose only mutable field is isSelected, which defaults to false.
 */
package com.dalvaza.installer.model.data

data class ChangeGatewayData(
    val id: String? = null,
    val envoyIndex: Int = 0,
    var isSelected: Boolean = false
)
