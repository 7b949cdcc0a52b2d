// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK.
// The application context the SDK works with, set at start-up by AppAndroidEnvironmentInitProvider
// (a content provider in the manifest, as the SDK registers it). Callers read it as the field or
// through getApplicationContext().
package com.belritra.datacapture.core.internal.sdk;

import android.content.Context;

public final class AppAndroidEnvironment {
    public static Context applicationContext;

    private AppAndroidEnvironment() {
    }

    /** The application context, or null before start-up has set it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }
}
