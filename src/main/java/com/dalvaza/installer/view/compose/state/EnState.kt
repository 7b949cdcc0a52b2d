package com.dalvaza.installer.view.compose.state

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * state holder used to toggle visibility/enabled layouts
 *
 * @property isVisible flag used to toggle visibility state
 * @property isEnabled flag used to toggle enable/disable state
 */
@Stable
open class EnState constructor(isVisible: Boolean, isEnabled: Boolean) {
    /**
     * Backed by snapshot state so composables reading it recompose on show/hide; only show and
     * hide may change it.
     */
    var isVisible by mutableStateOf(isVisible)
        private set
    /**
     * Held as state but never read or changed inside this class.
     */
    private var isEnabled by mutableStateOf(isEnabled)

    fun show() {
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }

}
