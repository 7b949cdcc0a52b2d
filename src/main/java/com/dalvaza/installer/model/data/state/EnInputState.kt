/*
 * Keeps an input field's text, error message, visibility and enabled flag in Compose snapshot
 * state, so composables reading them recompose when the setters or show, hide, enable and disable
 * change them.
 */
package com.dalvaza.installer.model.data.state

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf

@Stable
class EnInputState(
    initialText: String = "",
    isVisible: Boolean = true,
    isEnabled: Boolean = true
) {

    private val _text = mutableStateOf(initialText)

    private val _errorText = mutableStateOf<String?>(null)

    private val _isVisible = mutableStateOf(isVisible)

    private val _isEnabled = mutableStateOf(isEnabled)

    /**
     * Reads return trimmed text while the stored value keeps its spaces, so setting " ab " reads
     * back as "ab".
     */
    var text: String
        get() = _text.value.trim()
        set(value) {
            _text.value = value
        }

    var error: String?
        get() = _errorText.value
        set(value) {
            _errorText.value = value
        }

    /**
     * Any non-null error counts, including an empty string.
     */
    val hasError: Boolean
        get() = error != null

    fun show() {
        _isVisible.value = true
    }

    fun hide() {
        _isVisible.value = false
    }

    fun enable() {
        _isEnabled.value = true
    }

    fun disable() {
        _isEnabled.value = false
    }

    fun isEnabled(): Boolean = _isEnabled.value

    fun isVisible(): Boolean = _isVisible.value
}
