package com.dalvaza.installer.utils

import android.os.Build

/**
 * Provides the SDK version of the running device
 */
object BuildVersionProvider {
    /**
     * Wrapped in an object so callers can swap the SDK level in tests.
     */
    fun getBuildVersion(): Int {
        return Build.VERSION.SDK_INT
    }
}
