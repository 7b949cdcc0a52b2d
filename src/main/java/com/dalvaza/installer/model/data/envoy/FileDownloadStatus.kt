/*
 * Mutable record of a download's STATUS, time and error message.
 */
package com.dalvaza.installer.model.data.envoy

import java.util.Date

data class FileDownloadStatus(
    var status: STATUS?,
    var date: Date?,
    var errorMsg: String?
)
