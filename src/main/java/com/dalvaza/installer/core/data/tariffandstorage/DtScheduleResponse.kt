/*
 * Gson-mapped reply body holding only an optional success flag.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import com.google.gson.annotations.SerializedName

data class DtScheduleResponse(@SerializedName("success") val success : Boolean?)
