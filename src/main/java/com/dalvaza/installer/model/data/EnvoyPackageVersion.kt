/*
 * Maps one package entry of an XML version table, read by Simple XML, to platform, type, version
 * and build strings and two part-number lists.
 */
package com.dalvaza.installer.model.data

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root
data class EnvoyPackageVersion (
    @field:Element(name="plat") var platform: String = "",
    @field:Element(name="type") var type: String = "",
    @field:Element(name="ver") var version: String = "",
    @field:Element(name="trans") var build: String = "",
    @field:ElementList(entry = "platPn", inline = true) var platformPartNumbers: List<String>? = null,
    @field:ElementList(entry = "pkgPn", inline = true) var partNumbers: List<String>? = null
)
