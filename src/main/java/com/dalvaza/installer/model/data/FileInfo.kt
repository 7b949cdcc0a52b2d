package com.dalvaza.installer.model.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Describes one file entry of a firmware package.
 */
@Root
data class FileInfo(
    @field:Attribute(name = "name")
    var name: String = "",

    @field:Element(name = "FileName")
    var fileName: String = "",

    @field:Element(name = "FileSize")
    var fileSize: Int = 0,

    @field:Element(name = "FileDigest")
    var fileDigest: String = "",

    @field:Element(name = "FileFormat")
    var fileFormat: String = ""
)
