/*
 * Routes a view click to one of two static handlers on EnvoyListFragment, picked by the kind value
 * fixed at construction. The fragment instance and the clicked view are passed straight through.
 */
package app.envoy.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.EnvoyListFragment;

public final class EnvoyListClickListener implements View.OnClickListener {
    // selects which callback onClick() dispatches to
    public final int kind;
    public final EnvoyListFragment fragment;

    public EnvoyListClickListener(EnvoyListFragment envoyListFragment, int i) {
        this.kind = i;
        this.fragment = envoyListFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        EnvoyListFragment envoyListFragment = this.fragment;
        // Kind 0 selects onNextClick. Every other value, negatives included, selects onBackClick.
        switch (i) {
            case 0:
                EnvoyListFragment.onNextClick(envoyListFragment, view);
                return;
            default:
                EnvoyListFragment.onBackClick(envoyListFragment, view);
                return;
        }
    }
}
