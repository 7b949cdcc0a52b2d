/*
 * Point with a nullable Int x, a Double y and a private Int z, each defaulting to null.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class VW51FMAR1PairArrayCrvPt(
	@field:SerializedName("x")
	val x: Int? = null,
	@field:SerializedName("y")
	val y: Double? = null,
	@field:SerializedName("z")
	private val z: Int? = null
)
