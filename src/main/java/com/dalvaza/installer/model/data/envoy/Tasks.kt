/*
 * Holds a task id and an Int timestamp, each mapped from a JSON key of the same name.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Tasks(
	@field:SerializedName("task_id")
	val task_id: Int,

	@field:SerializedName("timestamp")
	val timestamp: Int
)
