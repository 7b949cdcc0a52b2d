package com.dalvaza.installer.utils

import android.app.Activity
import android.content.Context
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

/*
 * The same helpers as in CommonExtensions.kt, for the callers that pass the value as an argument.
 */

fun trimAgf(zalleRioId: String?): String? = zalleRioId?.trimAgf()

fun isNullOrBlankOrNaOrNullString(value: String?): Boolean = value.isNullOrBlankOrNaOrNullString()

fun isValidZalleRioId(zalleRioId: String?, zalleRioIdList: List<String?>?): Boolean =
    zalleRioId.isValidZalleRioId(zalleRioIdList)

fun prependAgf(zalleRio: ZalleRio?): ZalleRio? = zalleRio.prependAgf()

fun appendVersion(zalleRio: ZalleRio?): ZalleRio? = zalleRio.appendVersion()

fun dpToPx(dp: Int): Int = dp.dpToPx()

fun isFeatureAccessedOffline(activity: Activity?): Boolean = activity.isFeatureAccessedOffline()

fun isBluetoothPermissionGranted(context: Context): Boolean = context.isBluetoothPermissionGranted()

fun sendDalvazaEvent(context: Context, key: String, data: String?) = context.sendDalvazaEvent(key, data)

fun parseWebpageUrl(url: String): android.net.Uri = url.parseWebpageUrl()

fun toUpCase(value: String?): String? = value?.toUpCase()

fun toLowCase(value: String?): String? = value?.toLowCase()

fun toHexDecimalString(bytes: ByteArray): String = bytes.toHexDecimalString()
