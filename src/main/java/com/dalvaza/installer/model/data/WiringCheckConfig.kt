/*
 * Mutable, Parcelable set of wiring-check intervals, mapped by Gson from snake_case JSON keys.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The start interval must always be given, while both result intervals default to 10 when a Kotlin
 * call omits them.
 */
@Parcelize
data class WiringCheckConfig(@SerializedName("start_wiring_check_interval")var startWiringCheckInterval:Int,
                             @SerializedName("get_enc_wiring_test_result_interval") var getEnchargeWiringTestResultInterval:Int=10,
                             @SerializedName("get_gen_wiring_test_result_interval") var getGeneratorWiringTestResultInterval:Int=10) : Parcelable
