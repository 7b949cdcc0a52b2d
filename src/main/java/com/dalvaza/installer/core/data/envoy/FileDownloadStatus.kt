/*
 * Holds a mutable download status, date and error message, all nullable.
 */
package com.dalvaza.installer.core.data.envoy

import java.util.Date

data class FileDownloadStatus(
        var status: STATUS?,
        var date: Date?,
        var errorMsg: String?
)
