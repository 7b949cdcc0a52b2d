// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// Sets AppAndroidEnvironment's application context when the app starts (manifest entry:
// <provider android:name="com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironmentInitProvider"
//     android:authorities="com.dalvaza.installer.belritra-init" android:exported="false" />).
package com.belritra.datacapture.core.internal.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class AppAndroidEnvironmentInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        AppAndroidEnvironment.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
