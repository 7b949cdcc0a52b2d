/*
 * Context helpers that map a signal reading to 0–4 bars, resolve colors and cast an activity to
 * MainActivity.
 */
package com.dalvaza.installer.utils.extensions

import android.content.Context

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dalvaza.installer.view.home.MainActivity

import timber.log.Timber

fun Context.convertRssiToSignalStrength(rssi: Int?): Int {
    Timber.i("#blackstart: ${"rssi value: $rssi"}")
    // Branches are checked in order, so -50 scores 4, -55 scores 3 and -65 scores 2; null or
    // anything outside -1000..100 scores 0.
    return when (rssi) {
        in -50..100 -> 4
        in -50 downTo -60 -> 3
        in -60 downTo -70 -> 2
        in -70 downTo -1000 -> 1
        else -> 0
    }
}

fun Context.getCompatColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

val FragmentActivity.mainActivity: MainActivity?
    get() = this as? MainActivity
