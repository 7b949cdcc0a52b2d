/*
 * Sends a view click to one of four static handlers on EnchargeDetailFragment, chosen by the kind
 * given at construction. The stored fragment and the clicked view are both passed along.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment;

public final class EnchargeDetailClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final EnchargeDetailFragment fragment;

    public EnchargeDetailClickListener(EnchargeDetailFragment enchargeDetailFragment, int i) {
        this.kind = i;
        this.fragment = enchargeDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 are matched explicitly; every other value, not just 3, runs
        // onViewCreated$lambda$10$lambda$9.
        switch (this.kind) {
            case 0:
                EnchargeDetailFragment.onViewCreated$lambda$4$lambda$3(this.fragment, view);
                return;
            case 1:
                EnchargeDetailFragment.onViewCreated$lambda$23$lambda$22(this.fragment, view);
                return;
            case 2:
                EnchargeDetailFragment.setupTopNav$lambda$6$lambda$5(this.fragment, view);
                return;
            default:
                EnchargeDetailFragment.onViewCreated$lambda$10$lambda$9(this.fragment, view);
                return;
        }
    }
}
