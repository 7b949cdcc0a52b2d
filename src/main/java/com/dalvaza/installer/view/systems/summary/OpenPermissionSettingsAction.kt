/*
 * No-argument function object that opens permission settings through PermissionUtility with the
 * captured Context.
 */
package com.dalvaza.installer.view.systems.summary

import android.content.Context

import com.dalvaza.installer.utils.PermissionUtility

class OpenPermissionSettingsAction (private val context: Context): ()->Unit {
    override fun invoke() {
        PermissionUtility.openPermissionSettings(context)
    }
}
