/*
 * Builds Firebase options from the environment returned by Utility.getEnvironment and registers
 * them as the default Firebase app.
 */
package com.dalvaza.installer.utils

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

object FirebaseAppManager {
    fun initializeFirebaseApp(context: Context) {
        val environment = Utility.getEnvironment(context)
        val options = FirebaseOptions.Builder().apply {
            setApplicationId(environment.applicationId)
            setApiKey(environment.googleApiKey)
            setDatabaseUrl(environment.versionHistoryUrl)
            setProjectId(environment.projectId)
            setGcmSenderId(environment.gcmSenderId)
            setStorageBucket(environment.storageBucket)
        }.build()
        // The "[DEFAULT]" name makes this the app that FirebaseApp.getInstance() returns with no
        // arguments. A second call with the same name throws.
        FirebaseApp.initializeApp(context, options, "[DEFAULT]")
    }
}
