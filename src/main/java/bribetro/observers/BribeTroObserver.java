/*
 * Forwards observed changes to BribeTroActivity, sending loading flags or error objects to the
 * matching handler according to the selector.
 */
package bribetro.observers;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.bribetro.view.BribeTroActivity;

public final class BribeTroObserver implements Observer {
    public final BribeTroActivity activity;
    public final int selector;

    public BribeTroObserver(BribeTroActivity bribeTroActivity, int i) {
        this.selector = i;
        this.activity = bribeTroActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        BribeTroActivity bribeTroActivity = this.activity;
        // 0 casts the value to Boolean for the loading handler. Any other selector casts it to the
        // model Error type, so attaching that instance to a Boolean source throws
        // ClassCastException.
        switch (i) {
            case 0:
                BribeTroActivity.handleLoading(bribeTroActivity, (Boolean) obj);
                return;
            default:
                BribeTroActivity.handleError(bribeTroActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
