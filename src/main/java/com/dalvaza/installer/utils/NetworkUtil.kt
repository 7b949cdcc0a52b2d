package com.dalvaza.installer.utils

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.model.remote.NetworkUtility

/** The status handed to a listener when a call to the cloud gave no answer. */
object NetworkUtil {

    private const val NO_NETWORK = 418
    private const val SERVER_ERROR = 500

    /** 418 when the phone is offline, else 500, under [Constants.BundleKeys.KEY_CLOUD_HTTP_STATUS]. */
    @JvmStatic
    fun cloudErrorResponse(context: Context?): Bundle = Bundle().apply {
        putInt(
            Constants.BundleKeys.KEY_CLOUD_HTTP_STATUS,
            if (NetworkUtility.isDeviceOnLine(context)) SERVER_ERROR else NO_NETWORK
        )
    }
}
