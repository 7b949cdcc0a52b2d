/*
 * Gson model whose optional pcu key maps to PCUData, null when absent.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CountersData(@SerializedName("pcu") val pcu: PCUData? = null)
