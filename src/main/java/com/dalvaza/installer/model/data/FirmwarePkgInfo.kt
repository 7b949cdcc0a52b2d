package com.dalvaza.installer.model.data

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Contains meta information about the firmware package.
 */
@Root(name = "root", strict = false)
data class FirmwarePkgInfo @JvmOverloads constructor(
    /**
     * The file entries listed in the package.
     */
    @field:ElementList(entry = "File", inline = true)
    var fileInfo: List<FileInfo>? = null
)
