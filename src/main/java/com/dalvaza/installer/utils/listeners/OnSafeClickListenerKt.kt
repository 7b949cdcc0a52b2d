/*
 * Extension that wraps onSafeClick in an OnSafeClickListener, with a default 750 ms gap, and sets
 * it as the view's click listener.
 */
@file:JvmName("OnSafeClickListenerKt")

package com.dalvaza.installer.utils.listeners

import android.view.View

fun View.setOnSafeClickListener(delayAfterClick: Int = 750, onSafeClick: (View) -> Unit) {
    val listener = OnSafeClickListener(delayAfterClick) {
        onSafeClick(it)
    }
    setOnClickListener(listener)
}
