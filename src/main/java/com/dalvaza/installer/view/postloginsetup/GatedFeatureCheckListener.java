/*
 * Routes a finished gated-feature call by actionId: 0 goes to the AutoDownloadFragment handler,
 * and any other value goes to the PermissionsDialogFragment handler. Each handler gets the stored
 * context, the success flag and the data cast to ABGatedFeatures.
 */
package com.dalvaza.installer.view.postloginsetup;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dalvaza.installer.model.data.ABGatedFeatures;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;

/*Listener used for handling gated feature check completion*/
public final class GatedFeatureCheckListener implements CallCompleteListener {
    /**
     * Chooses the handler, so the fragment passed with it must be the matching type. For example,
     * actionId 1 casts the fragment to PermissionsDialogFragment.
     */
    public final int actionId;
    public final Fragment fragment;
    public final Context context;

    public GatedFeatureCheckListener(Context context, Fragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onComplete(Boolean success, Object data) {
        switch (actionId) {
            case 0:
                AutoDownloadFragment$checkAndStartDownload$1.onAutoDownloadGatedFeatures(
                        (AutoDownloadFragment)fragment, context, success, (ABGatedFeatures)data
                );
                // Returns here so that case 0 does not also run the default handler.
                return;
            default:
                PermissionsDialogFragment$checkAndStartDownload$1.onPermissionsGatedFeatures(
                        (PermissionsDialogFragment)fragment, context, success, (ABGatedFeatures)data
                );
        }
    }
}
