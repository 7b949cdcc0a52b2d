/*
 * Sends in-process force-login broadcasts when a session or password expires, so only receivers
 * registered with LocalBroadcastManager in this app receive them. A single shared handler is
 * created by init and read through instance. The handler holds its context weakly, so after that
 * context is collected both methods do nothing.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference

class SessionHandler(private val contextRef: WeakReference<Context>?) {

    fun onSessionExpired() {
        contextRef?.get()?.let { context ->
            val intent = Intent("SESSION_EXPIRED_FORCE_LOGIN")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun onPasswordExpired() {
        contextRef?.get()?.let { context ->
            val intent = Intent("PASSWORD_EXPIRED_FORCE_LOGIN")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    companion object {
        var handler: SessionHandler? = null

        val instance
            get() = handler

        /**
         * A null context leaves the handler unchanged, and so does an existing handler, so the
         * first non-null context passed in is the one kept.
         */
        fun init(context: Context?) {
            context?.also {
                if (handler == null) {
                    handler = SessionHandler(WeakReference(context))
                }
            }
        }
    }
}
