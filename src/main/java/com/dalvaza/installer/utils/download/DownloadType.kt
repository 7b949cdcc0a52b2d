/*
 * Enumerates two firmware download kinds, common and upgrade, as constants.
 */
package com.dalvaza.installer.utils.download

enum class DownloadType {
    FirmwareCommon,
    FirmwareUpgrade
}
