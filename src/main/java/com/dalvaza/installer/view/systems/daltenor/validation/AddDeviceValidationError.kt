/*
 * Wraps the user-facing text that a failed device validation returns on the Left side.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import com.dalvaza.installer.utils.UiText

data class AddDeviceValidationError(val uiText: UiText)
