/*
 * Top-level helpers that build the current Profile and ITKAppConfig from a Context for the support
 * lookups.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.Profile

fun getProfile(context: Context): Profile? {
    return Profile.createInstance(context);
}

fun getITKConfig(context: Context): ITKAppConfig? {
    return ITKAppConfig.createInstance(context)
}
