package com.dalvaza.installer.utils.extensions

import android.content.res.Resources
import android.os.Build

import com.dalvaza.installer.model.remote.ServerHelper

fun Resources.getApplicableColor(color: Int): Int {
    // The two-argument getColor takes a theme and exists only from API 23. Older devices use the
    // one-argument form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(color, null)
    } else {
        getColor(color)
    }
}

fun <T> List<T>.toArrayList(): ArrayList<T> {
    return ArrayList(this)
}

/**
 * Position 0 is the rightmost bit. Checking 1L shl 63 gives a negative product, so the top bit
 * always reads false.
 */
fun Long.isBitSetAt(position: Int): Boolean {
    /*
        Checks if the bit at the specified position is set to 1
        to find the bit we will shift 1 r bits to left; r is the position from right;
        here the reference of rightmost position will be 0 e.g. for 10010, position of rightmost 0 is zero
        and position of the leftmost 1 is 4
    */
    return (this and (1L shl position)) > 0
}

/**
 * A null receiver is passed to Gson as is.
 */
fun Any?.toJson(): String {
    return ServerHelper.gson.toJson(this)
}
