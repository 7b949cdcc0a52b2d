/*
 * Dispatches clicks to one of three onViewCreated$lambda$5 handlers on EnchargeListFragment,
 * picked by kind. Each handler is given the stored fragment and the clicked view.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragment;

public final class EnchargeListClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final EnchargeListFragment fragment;

    public EnchargeListClickListener(EnchargeListFragment enchargeListFragment, int i) {
        this.kind = i;
        this.fragment = enchargeListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only kinds 0 and 1 are matched explicitly, so kind 2 and every other value, negative
        // ones included, call onViewCreated$lambda$5$lambda$3.
        switch (this.kind) {
            case 0:
                EnchargeListFragment.onViewCreated$lambda$5$lambda$1(this.fragment, view);
                return;
            case 1:
                EnchargeListFragment.onViewCreated$lambda$5$lambda$2(this.fragment, view);
                return;
            default:
                EnchargeListFragment.onViewCreated$lambda$5$lambda$3(this.fragment, view);
                return;
        }
    }
}
