/*
 * Sealed event type whose only subtype is the ITKSystemListChanged singleton.
 */
package com.dalvaza.installer.view.home

sealed class ITKSharedEvents {
    object ITKSystemListChanged : ITKSharedEvents()
}
