/*
 * Gson-mapped pair of a task_id and an integer timestamp from JSON.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Tasks(
    @SerializedName("task_id") val taskId: Int,
    @SerializedName("timestamp") val timestamp: Int
)
