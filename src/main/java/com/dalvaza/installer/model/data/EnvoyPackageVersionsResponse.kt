/*
 * Maps the pkgVerTbl XML root to a build id, a GMT build time and the repeated pkg entries, each
 * read as EnvoyPackageVersion.
 */
package com.dalvaza.installer.model.data

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict=false lets the parser ignore unknown elements instead of failing.
 */
@Root(name="pkgVerTbl", strict=false)
data class EnvoyPackageVersionsResponse (
    @field:Element(name = "buildId") var buildId: String = "",
    @field:Element(name = "buildTimeGMT") var buildTimeGMT: Long = 0,
    @field:ElementList(entry = "pkg",inline = true) var packages: MutableList<EnvoyPackageVersion>? = null
)
