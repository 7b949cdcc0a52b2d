/*
 * Passes observed values to EnchargeListFragment. Kind 0 sends a Boolean to an onViewCreated
 * handler, and every other kind sends an Error model to showErrorDialog$lambda$18.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragment;

public final class EnchargeListObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final EnchargeListFragment fragment;

    public EnchargeListObserver(EnchargeListFragment enchargeListFragment, int i) {
        this.kind = i;
        this.fragment = enchargeListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // With only one explicit case, an unexpected kind is never rejected: it selects the error
        // path, and then fails with ClassCastException if the value is not that Error type.
        switch (this.kind) {
            case 0:
                EnchargeListFragment.onViewCreated$lambda$12$lambda$10(this.fragment, (Boolean) obj);
                return;
            default:
                EnchargeListFragment.showErrorDialog$lambda$18(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
