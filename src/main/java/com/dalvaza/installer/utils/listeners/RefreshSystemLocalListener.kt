/*
 * Callback that hands over an EnSystem to be refreshed locally.
 */
package com.dalvaza.installer.utils.listeners

import com.dalvaza.installer.model.data.EnSystem

interface RefreshSystemLocalListener {
    fun onRefreshSystemLocally(system: EnSystem)
}
