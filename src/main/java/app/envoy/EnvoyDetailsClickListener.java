/*
 * Turns a view click into a call on one of six static EnvoyDetailsFragment callbacks. Both the
 * fragment and the integer that picks the callback are fixed in the constructor and read again on
 * every click, so one class can stand in for several separate listeners. The clicked view is
 * passed on unchanged.
 */
package app.envoy;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;

public final class EnvoyDetailsClickListener implements View.OnClickListener {
    // Selects which fragment callback the click is forwarded to
    public final int type;
    public final EnvoyDetailsFragment fragment;

    public EnvoyDetailsClickListener(EnvoyDetailsFragment envoyDetailsFragment, int i) {
        this.type = i;
        this.fragment = envoyDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        EnvoyDetailsFragment envoyDetailsFragment = this.fragment;
        switch (i) {
            case 0:
                EnvoyDetailsFragment.onNavigationBarClicked(envoyDetailsFragment, view);
                return;
            case 1:
                EnvoyDetailsFragment.onFirstUserActionClicked(envoyDetailsFragment, view);
                return;
            case 2:
                EnvoyDetailsFragment.onSecondUserActionClicked(envoyDetailsFragment, view);
                return;
            case 3:
                EnvoyDetailsFragment.onActionViewClicked(envoyDetailsFragment, view);
                return;
            case 4:
                EnvoyDetailsFragment.onThirdUserActionClicked(envoyDetailsFragment, view);
                return;
            // Any type not in 0 to 4 lands here, so 5, 99 or -1 all reach onSecondaryActionClicked
            // instead of being rejected.
            default:
                EnvoyDetailsFragment.onSecondaryActionClicked(envoyDetailsFragment, view);
                return;
        }
    }
}
