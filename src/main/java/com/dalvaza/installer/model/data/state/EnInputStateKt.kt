package com.dalvaza.installer.model.data.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Remembers an [EnInputState] held in a state, recreated when [key] changes.
 */
@Composable
fun rememberEnInputState(
    key: Any? = Unit,
    initialText: String = "",
    isVisible: Boolean = true,
    isEnabled: Boolean = true
): State<EnInputState> = remember(key) {
    // The state object is created once per key; a changed initialText alone does not rebuild it.
    mutableStateOf(EnInputState(initialText, isVisible, isEnabled))
}
