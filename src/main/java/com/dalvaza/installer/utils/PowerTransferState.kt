package com.dalvaza.installer.utils

/** Whether the site takes power from the grid or sends power to it. */
enum class PowerTransferState {
    IMPORTING,
    EXPORTING
}
