package com.dalvaza.installer.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity

fun Context?.getLifeCycleOwner(): AppCompatActivity? {
    // Unwraps ContextWrapper layers until an AppCompatActivity is found. It returns null for a
    // null context or for any non-wrapper context.
    if (this is ContextWrapper) {
        if (this is AppCompatActivity) {
            return this as AppCompatActivity
        }
        return (this as ContextWrapper).baseContext.getLifeCycleOwner()
    }
    return null
}

/**
 * get the height of screen.
 * */
fun deviceHeight(): Int {
    // Uses system resources, so the size comes from the device display metrics rather than any
    // window or configuration of the app.
    return Resources.getSystem()
        .getDisplayMetrics().heightPixels
}


/**
 * get the width of screen.
 * */
fun deviceWidth(): Int {
    return Resources.getSystem().getDisplayMetrics().widthPixels
}
