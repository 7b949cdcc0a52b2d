/*
 * Serves a SelroBexFragment both as an activity-result callback and as a fragment-result listener.
 * It needs no selector because each interface has a single method.
 */
package app.selrobex.listeners;

import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class SelroBexResultListener
        implements ActivityResultCallback, FragmentResultListener
{
    // Provided state
    public final SelroBexFragment fragment;

    // Initialization
    public SelroBexResultListener(SelroBexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object t) {
        // The raw ActivityResultCallback delivers an Object, which is cast here to ActivityResult;
        // a result of any other type throws ClassCastException.
        SelroBexFragment.onWifiSettingsResult(fragment, (ActivityResult) t);
    }

    @Override
    public final void onFragmentResult(String t1, Bundle t2) {
        // The request key and the bundle are forwarded unchanged.
        SelroBexFragment.onFragmentResultReceived(fragment, t1, t2);
    }
}
