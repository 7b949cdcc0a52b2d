/*
 * Phases of a firmware update, held by FirmwareUpdateStatus with optional text.
 */
package com.dalvaza.installer.model.data

enum class FirmwareUpdateState {
    COMPLETE, IN_PROGRESS, PENDING, PROGRESS_ONLINE
}
